/*
 * Static helpers for an analytics SDK cover several areas: per-tag configuration lookup,
 * SharedPreferences storage, cached event loading, hex and deflate encoding, reflective
 * system-property reads, and HTTPS connection setup. Most of them read the ConfigManager singleton
 * and its globalConfig, or the abc.abc() singleton, so that state must be set up before these
 * helpers give useful values. Preference file names come from buildSpName and include the live
 * config's operCode, so every read, write, clear and size check on one name resolves to the same
 * file only while that config stays unchanged. For HTTP, createConnection prepares the request,
 * readResponse drains the reply and closeConnection releases it.
 */
package com.huawei.hms.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.huawei.hianalytics.log.HiLog;
import com.huawei.hianalytics.error.ComponentException;
import com.huawei.hianalytics.error.SocketFactoryProvider;
import com.huawei.analytics.sdk.core.reflect.ReflectionException;
import com.huawei.analytics.sdk.core.storage.config.ConfigEntry;
import com.huawei.analytics.sdk.core.storage.config.ConfigGroup;
import com.huawei.analytics.sdk.core.storage.config.ConfigManager;
import com.huawei.analytics.sdk.core.storage.config.GlobalConfig;
import com.huawei.analytics.sdk.core.storage.event.EventRecord;
import com.huawei.analytics.sdk.util.log.ErrorLogger;
import com.huawei.hianalytics.abc.efg.cde.abc.abc;
import com.huawei.hianalytics.abc.efg.cde.abc.bcd;
import com.huawei.hianalytics.abc.efg.cde.abc.cde;
import com.huawei.hianalytics.abc.efg.cde.abc.def;
import com.huawei.hianalytics.abc.efg.cde.abc.efg;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkUtils {
    /**
     * A missing config group or entry counts as enabled, so collection is off only when an entry
     * exists with collectEnabled false; with eventType "alltype" the oper entry is checked first,
     * then maint.
     */
    public static boolean isCollectEnabled(String tag, String eventType) {
        ConfigEntry entry = findConfig(tag, eventType);
        return entry == null || entry.collectEnabled;
    }

    /**
     * Any code other than 0 to 3, including negatives, maps to "alltype", which findConfig
     * resolves to the oper entry, falling back to maint.
     */
    public static String getEventTypeName(int eventType) {
        String eventName;
        switch (eventType) {
            case 1:
                eventName = "maint";
                break;
            case 0:
                eventName = "oper";
                break;
            case 2:
                eventName = "preins";
                break;
            case 3:
                eventName = "diffprivacy";
                break;
            default:
                eventName = "alltype";
                break;
        }
        return eventName;
    }

    /**
     * 获取EMUI的版本
     * @return ro.build.version.emui 属性取值
     */
    public static String getEmuiVersion() {
        // The value is read by reflection through the static get(String, String) of
        // SystemProperties, then SystemPropertiesEx if the first gives an empty string;
        // invokeStaticString returns its "" default on any failure, so the result is never null.
        String emuiVer = "";
        if (!TextUtils.isEmpty("ro.build.version.emui")) {
            emuiVer = invokeStaticString("android.os.SystemProperties", "ro.build.version.emui", "");
            if (TextUtils.isEmpty(emuiVer)) {
                emuiVer = invokeStaticString("com.huawei.android.os.SystemPropertiesEx", "ro.build.version.emui", "");
            }
        }
        return emuiVer;
    }

    /**
     * A null context is reported as lacking the permission. Below API 23 the check goes through
     * PackageManager against this package, where 0 is PERMISSION_GRANTED; from API 23 on it uses
     * checkSelfPermission.
     */
    public static boolean lacksPermission(Context context, String permission) {
        if (context == null) {
            return true;
        }
        boolean lackPermission = false;
        if (Build.VERSION.SDK_INT < 23) {
            if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != 0) {
                HiLog.warn("hmsSdk", "not have read phone permission!");
                lackPermission = true;
            }
        } else {
            if (context.checkSelfPermission(permission) !=  PackageManager.PERMISSION_GRANTED) {
                HiLog.warn("hmsSdk", "not have read phone permission!");
                lackPermission = true;
            }
        }
        return lackPermission;
    }

    /**
     * The input is upper-cased, and each pair of characters becomes one byte, high nibble first;
     * an odd trailing character is not read because the length is halved with truncation.
     */
    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new byte[0];
        }
        String uHex = hex.toUpperCase(Locale.ENGLISH);
        byte[] arr = new byte[uHex.length() / 2];
        try {
            byte[] rawArr = uHex.getBytes("UTF-8");
            for (int i = 0; i < arr.length; i++) {
                int ii = i * 2;
                // Example: "1aF0" becomes "1AF0"; for the first pair, Byte.decode("0x1") << 4
                // gives 0x10, and XOR with Byte.decode("0xA") = 10 gives 0x1A. The next pair gives
                // (byte) 0xF0 = -16. XOR acts as OR here because the nibbles do not overlap.
                byte values = (byte) (Byte.decode("0x" + new String(new byte[]{rawArr[ii] }, "UTF-8")).byteValue() << 4);
                arr[i] = (byte) (values ^ Byte.decode("0x" + new String(new byte[]{rawArr[ii + 1] }, "UTF-8")).byteValue());
            }
        } catch (UnsupportedEncodingException | NumberFormatException exception) {
            // If a non-hex character throws, the array is returned with the bytes decoded so far
            // and zeros after them, not an empty array.
            ErrorLogger.log("HexUtil", "hex string 2 byte array exception : " + exception.getMessage(), true);
        }
        return arr;
    }

    /**
     * Null or empty input returns "", and the output is lower-case with two characters per byte,
     * so it round-trips through hexToBytes.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -16 gives "f0", not "fffffff0". A
            // single-digit result such as "5" for 0x05 is padded to "05" below.
            String hexStr = Integer.toHexString(bytes[i] & 0xFF);
            if (hexStr.length() == 1) {
                sb.append('0');
            }
            sb.append(hexStr);
        }
        return sb.toString();
    }

    /**
     * Check the validity of the passed-in EventId.
     * @param eventId Custom event id parameter.
     * @return true : The event id is empty or too long. false : The event id passes the check.
     */
    public static boolean isValidEventId(String eventId) {
        // Inverts checkStringLength with a limit of 256 characters inclusive: a 256-character id
        // gives false, while a 257-character, null or empty id gives true.
        return !checkStringLength("eventId", eventId, 256);
    }

    /**
     * Check whether the specified parameter is non-empty and within the length limit.
     * @param tag Parameter name.
     * @param value Character string to be checked.
     * @param length Maximum allowed length.
     * @return true : The parameter is non-empty and within the limit. false : The parameter is empty or too long.
     */
    public static boolean checkStringLength(final String tag, final String value, final int length) {
        // TextUtils.isEmpty treats both null and "" as empty, so a null value never reaches the
        // length check.
        if (TextUtils.isEmpty(value) ) {
            HiLog.warn("hmsSdk", "checkString() Parameter is empty : " + tag);
            return false;
        }
        // Length is counted in UTF-16 chars, so a character outside the BMP counts as two toward
        // the limit.
        if (value.length() > length) {
            HiLog.warn("hmsSdk", "checkString() Failure of parameter length check! Parameter:" + tag);
            return false;
        }
        return true;
    }

    /**
     * Returns null when the tag has no group. For "alltype" the oper entry wins and maint is the
     * fallback; any other type is looked up by its exact name, which may also be null.
     */
    public static ConfigEntry findConfig(String tag, String eventType) {
        ConfigGroup group = ConfigManager.getInstance().getConfigGroup(tag);
        if (group == null) {
            return null;
        }
        if ("alltype".equals(eventType)) {
            ConfigEntry configOper = group.getConfigEntry("oper");
            return configOper != null ? configOper : group.getConfigEntry("maint");
        }
        return group.getConfigEntry(eventType);
    }

    /**
     * Example: ("events", "oper", "url") gives "events-oper#url", while the default tag ignores
     * eventType and gives "_default_config_tag#url".
     */
    public static String buildConfigKey(String table, String eventType, String field) {
        if ("_default_config_tag".equals(table)) {
            return "_default_config_tag#" + field;
        }
        return table + "-" + eventType + "#" + field;
    }

    /**
     * Produces the same "tag-type" table names that loadAllEvents accepts as valid preference
     * keys; the default tag stays unsuffixed.
     */
    public static String buildConfigName(String table, String eventType) {
        if (!"_default_config_tag".equals(table)) {
            return table + "-" + eventType;
        }
        return table;
    }

    /**
     * Example: package "com.example.app", name "state" and operCode "x1" give
     * "hms_state_com.example.app_x1"; with no oper config or an empty operCode the suffix is left
     * off. A change of operCode therefore points later calls at a different preference file.
     */
    public static String buildSpName(Context context, String name) {
        String pkgName = context.getPackageName();
        ConfigEntry configEntry = findConfig("_hms_config_tag", "oper");
        String oper = configEntry != null ? configEntry.operCode : "";
        if (TextUtils.isEmpty(oper)) {
            return "hms_" + name + "_" + pkgName;
        } else {
            return "hms_" + name + "_" + pkgName + "_" + oper;
        }
    }

    /**
     * Invalid arguments return defaultVal unchanged; as with any SharedPreferences getLong, a key
     * that holds a non-long value throws ClassCastException.
     */
    public static long getLongFromSp(Context context, String spName, String spKey, long defaultVal) {
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(spKey)) {
            HiLog.warn("SharedPreUtils", "context is null or spName empty or spkey is empty");
            return defaultVal;
        }

        SharedPreferences mSpfs = getSharedPrefs(context, spName);
        if (mSpfs != null) {
            defaultVal = mSpfs.getLong(spKey, defaultVal);
        }
        return defaultVal;
    }

    public static String getStringFromSp(Context context, String spName, String spKey, String defaultVal) {
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(spKey)) {
            HiLog.warn("SharedPreUtils", "context is null or spName empty or spkey is empty");
            return defaultVal;
        }
        SharedPreferences mSpfs = getSharedPrefs(context, spName);
        if (mSpfs != null) {
            defaultVal = mSpfs.getString(spKey, defaultVal);
        }
        return defaultVal;
    }

    /**
     * commit() writes to disk synchronously on the calling thread before returning.
     */
    public static void saveLong(Context context, String spName, String spKey, long value) {
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(spKey)) {
            HiLog.warn("SharedPreUtils", "context is null or spName empty or spkey is empty");
            return;
        }
        SharedPreferences mSpfs = getSharedPrefs(context, spName);
        if (mSpfs != null) {
            SharedPreferences.Editor editEducer = mSpfs.edit();
            editEducer.putLong(spKey, value);
            editEducer.commit();
        }
    }

    public static void saveString(Context context, String spName, String spKey, String value) {
        if (context == null || TextUtils.isEmpty(spName) || TextUtils.isEmpty(spKey)) {
            HiLog.warn("SharedPreUtils", "context is null or spName empty or spkey is empty");
            return;
        }
        SharedPreferences mSpfs = getSharedPrefs(context, spName);
        if (mSpfs != null) {
            SharedPreferences.Editor editEducer = mSpfs.edit();
            editEducer.putString(spKey, value);
            editEducer.commit();
        }
    }

    /**
     * Passing null keys does nothing, but calling with no keys at all (an empty varargs array)
     * clears the whole file. Otherwise only the keys present are removed, with a commit after each
     * removal.
     */
    public static void clearData(Context context, String spName, String... keys) {
        if (context == null || TextUtils.isEmpty(spName)) {
            HiLog.warn("SharedPreUtils", "clearData(): parameter error.context,spname");
            return;
        }

        if (keys == null) {
            HiLog.warn("SharedPreUtils", "clearData(): No data need to be deleted,keys is null");
            return;
        }
        SharedPreferences mSpfs = null;
        mSpfs = getSharedPrefs(context, spName);
        if (mSpfs != null) {
            SharedPreferences.Editor editEducer = mSpfs.edit();
            if (keys.length == 0) {
                editEducer.clear();
                editEducer.commit();
            } else {
                for (String key : keys) {
                    if (mSpfs.contains(key)) {
                        editEducer.remove(key);
                        editEducer.commit();
                    }
                }
            }
        }
    }

    /**
     * No null check here: context must be non-null, which the public SharedPreferences helpers
     * above verify first.
     */
    public static SharedPreferences getSharedPrefs(Context context, String spName) {
        return context.getSharedPreferences(buildSpName(context, spName), Context.MODE_PRIVATE);
    }

    public static String getAppId() {
        return ConfigManager.getInstance().globalConfig.appId;
    }

    public static String getAppKey() {
        return ConfigManager.getInstance().globalConfig.appKey;
    }

    /**
     * The package name stands in when no app name is configured.
     */
    public static String getAppName() {
        GlobalConfig config = ConfigManager.getInstance().globalConfig;
        String appName = config.appName;
        if (TextUtils.isEmpty(appName)) {
            appName = config.packageName;
        }
        return appName;
    }

    public static String getAppVersionName() {
        // The cde field of the def held at abc.abc().bcd is used when non-empty; otherwise its bcd
        // field is returned.
        def appInfo = abc.abc().bcd;
        String versionName = appInfo.cde;
        if (TextUtils.isEmpty(versionName)) {
            versionName = appInfo.bcd;
        }
        return versionName;
    }

    // 获取渠道号
    public static String getChannel2(Context context, String tag, String eventType) {
        // if from config, directly return
        ConfigEntry configEntry = findConfig(tag, eventType);
        // A non-empty channel in the matching config entry takes priority over the global and
        // manifest values.
        String channel = configEntry != null ? configEntry.channel : "";
        if (!TextUtils.isEmpty(channel)) {
            configEntry = findConfig(tag, eventType);
            return configEntry != null ? configEntry.channel : "";
        }

        // globalConfig.channel caches the resolved value, so the manifest is read only while that
        // field is empty.
        GlobalConfig config = ConfigManager.getInstance().globalConfig;
        String oriChannel = config.channel;
        if (TextUtils.isEmpty(oriChannel)) {
            String parseChannel = "Unknown";
            String defaultChannel = "CHANNEL";
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // The meta-data value is taken as an Object and passed through toString, so
                    // numeric manifest values such as 123 become "123". Values over 256 characters
                    // fall back to "Unknown".
                    Object channelObj = appInfo.metaData.get(defaultChannel);
                    if (channelObj != null) {
                        parseChannel = channelObj.toString();
                        if (parseChannel.length() > 256) {
                            parseChannel = "Unknown";
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                HiLog.warn("hmsSdk", "getChannel(): The packageName is not correct!");
            }

            // An empty meta-data string fails the check and is stored as "", so the next call
            // reads the manifest again.
            if (!checkStringLength("channel", parseChannel, 256)) {
                parseChannel = "";
            }
            config.channel = parseChannel;
        }
        return config.channel;
    }

    /**
     * Load the cached events of every configured table from the given preferences.
     *
     * @param srcKey preferences name
     */
    public static Map<String, List<EventRecord>> loadAllEvents(Context context, String srcKey) {
        // A null context gives null rather than an empty map, so callers must check for it.
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = getSharedPrefs(context, srcKey);
        Map<String, ?> allTable = prefs.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = allTable.entrySet().iterator();

        // 过滤有效的表
        Set<String> validTables = new HashSet<>();
        // For each config tag T other than the default, only the keys "T-oper", "T-maint" and
        // "T-diffprivacy" are kept; the default tag is kept under its own name. Example: tag "app"
        // allows "app-oper" but not "app-preins".
        Set<String> allConfigs = ConfigManager.getInstance().getConfigTags();
        if (allConfigs != null && allConfigs.size() != 0) {
            for (String configName : allConfigs) {
                if (!"_default_config_tag".equals(configName)) {
                    validTables.add(configName + "-oper");
                    validTables.add(configName + "-maint");
                    validTables.add(configName + "-" + "diffprivacy");
                } else {
                    validTables.add("_default_config_tag");
                }
            }
        }

        // Entries are removed from the map returned by getAll(), so the loop below sees only the
        // allowed table keys.
        while (iterator.hasNext()) {
            Map.Entry<String, ?> entry = iterator.next();
            if (!validTables.contains(entry.getKey())) {
                iterator.remove();
            }
        }

        // 加载所有有效表的数据
        Map<String, List<EventRecord>> eventRecordsMap = new HashMap<>();
        // Only String values are parsed; a table whose JSON is empty, unparsable or an empty array
        // gets no entry in the result.
        for (Map.Entry<String, ?> item : allTable.entrySet()) {
            String table = item.getKey();
            if (item.getValue() instanceof String) {
                parseEvents(table, (String) item.getValue(), eventRecordsMap);
            }
        }
        return eventRecordsMap;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isFileOverLimit(Context context, String spName, int limitedSize) {
        // getFilesDir() is the app's files directory, so "../shared_prefs/" reaches the sibling
        // directory that holds SharedPreferences XML files named after buildSpName.
        final String name = buildSpName(context, spName) + ".xml";
        String path = "../shared_prefs/" + name;
        File dstFile = new File(context.getFilesDir(), path);
        // File.length() returns 0 for a missing file, so a file not yet written never counts as
        // over the limit. The limit is in bytes and is exceeded only when strictly greater.
        long fileLength = dstFile.length();
        if (fileLength > limitedSize) {
            HiLog.info("hmsSdk",
                    String.format("reach local file limited size - file len: %d limitedSize: %d",
                            fileLength,
                            limitedSize));
            return true;
        }
        return false;
    }

    /**
     * Returns false when either the group for tag or its named node is missing, otherwise the
     * node's bcd flag.
     */
    public static boolean getBoolConfig(String tag, String name) {
        efg group = abc.abc().abc(tag);
        if (group != null) {
            cde node = group.abc(name);
            return node != null ? node.bcd : false;
        }
        return false;
    }

    /**
     * Same lookup as getBoolConfig, but it returns the node's hij value, or null when the group or
     * node is missing.
     */
    public static bcd getConfigNode(String tag, String name) {
        efg group = abc.abc().abc(tag);
        if (group != null) {
            cde node = group.abc(name);
            return node != null ? node.hij : null;
        }
        return null;
    }

    public static Context getAppContext() {
        return abc.abc().bcd.ikl;
    }
    public static Context getContext() {
        return ConfigManager.getInstance().globalConfig.context;
    }
    public static String getSdkName() {
        return abc.abc().bcd.efg;
    }
    public static String getPackageName() {
        return abc.abc().bcd.bcd;
    }
    /**
     * Calls the static get(String, String) of classStr with (param, str) by reflection. It returns
     * str when the class is missing, reflection fails, or get returns null.
     */
    public static String invokeStaticString(String classStr, String param, String str) {
        String res = null;
        Object obj;
        try {
            Class[] params = new Class[] { String.class, String.class };
            Object[] param2 = new Object[] { param, str };

            obj = invokeStaticMethod(Class.forName(classStr), "get", params, param2);
            if (obj != null) {
                res = (String) obj;
            }
        } catch (ClassNotFoundException exception) {
            HiLog.warn("hmsSdk", "invokeStaticFun() Not found class!");
        } catch (ReflectionException e) {
            HiLog.warn("hmsSdk", "invokeStaticFun(): Static function call Exception ");
        }

        return res != null ? res : str;
    }

    /**
     * paramsType and params must both be null (a no-argument call) or both non-null with equal
     * lengths; any other pairing throws ReflectionException before lookup.
     */
    public static Object invokeStaticMethod(Class cls, String method, Class[] paramsType, Object[] params)
        throws ReflectionException {
        if (cls == null) {
            throw new ReflectionException("class is null in invokeStaticFun");
        }
        if (paramsType == null) {
            if (params != null) {
                throw new ReflectionException("paramsType is null, but params is not null");
            }
        } else {
            if (params == null) {
                throw new ReflectionException("paramsType or params should be same");
            } else {
                if(paramsType.length != params.length){
                    throw new ReflectionException("paramsType len:" + paramsType.length + " should equal params.len:" + params.length);
                }

            }
        }

        try {
            // getMethod finds public methods only, inherited ones included. Lookup and invoke
            // failures are logged and give null, so a null result can mean failure or a method
            // that returned null.
            Method m = cls.getMethod(method, paramsType);
            try {
                return m.invoke(null, params);
            } catch (IllegalAccessException e1) {
                HiLog.warn("hmsSdk", "invokeStaticFun(): method invoke Exception!");
            } catch (IllegalArgumentException e2) {
                HiLog.warn("hmsSdk", "invokeStaticFun(): Illegal Argument!");
            } catch (InvocationTargetException e3) {
                HiLog.warn("hmsSdk", "invokeStaticFun(): Invocation Target Exception!");
            }
        } catch (NoSuchMethodException e) {
            HiLog.warn("hmsSdk", "invokeStaticFun(): cls.getMethod(),No Such Method !");
        }

        return null;
    }

    /**
     * Parsed records replace any entry already stored under tableName. An element that fails to
     * parse is skipped while the others are kept, and an unparsable top-level string adds nothing.
     */
    public static void parseEvents(String tableName, String jsonStr, Map<String, List<EventRecord>> eventRecordsMap) {
        JSONArray jsonArray;
        List<EventRecord> eventRecords = new ArrayList();
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            jsonArray = new JSONArray(jsonStr);
            if (jsonArray.length() == 0) {
                return;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                EventRecord eventRecord = new EventRecord();
                try {
                    JSONObject jsonObject;
                    jsonObject = jsonArray.getJSONObject(i);
                    eventRecord.readFromJson(jsonObject);
                    eventRecords.add(eventRecord);
                } catch (JSONException e) {
                    HiLog.warn("EventManager", "JSON Exception happened when create data for report - readDataToRecord");
                }
            }
            eventRecordsMap.put(tableName, eventRecords);
        } catch (JSONException e) {
            HiLog.warn("EventManager", "When events turn to JSONArray,JSON Exception has happened");
        }

    }

    /**
     * 压缩数据
     * @param data 待压缩数据
     * @return 压缩后的数据
     */
    public static byte[] compress(byte[] data) {
        // Uses a default Deflater, which gives zlib-wrapped output at the default level.
        // Compressed bytes are drained in 1 KB chunks until finished() reports the whole input
        // consumed.
        byte[] output = null;
        Deflater compresser = new Deflater();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        compresser.setInput(data);
        compresser.finish();
        byte[] buf = new byte[1024];
        while (!compresser.finished()) {
            int l = compresser.deflate(buf);
            bos.write(buf, 0, l);
        }
        output = bos.toByteArray();
        // end() frees the Deflater's native memory, which is otherwise held until garbage
        // collection.
        compresser.end();
        try {
            bos.close();
        } catch (IOException e) {
            HiLog.warn("StreamUtil", "closeStream(): Exception: close OutputStream error!");
        }
        return output;
    }

    /**
     * A null argument is ignored, and an IOException on close is logged, not rethrown.
     */
    public static void closeQuietly2(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HiLog.warn("StreamUtil", "closeQuietly(): Exception when closing the closeable!");
            }
        }
    }

    /**
     * cache the data to local
     * @param saveFile storage file
     * @param info storage data
     */
    public static void saveInfoToFile2(File saveFile, String info) {
        // The file is overwritten, not appended, with the UTF-8 bytes of info. A missing parent
        // directory shows up as FileNotFoundException and is only logged; the stream is closed in
        // every case.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            out.write(info.getBytes("UTF-8"));
            out.flush();
        } catch (FileNotFoundException e) {
            HiLog.warn("StreamUtil", "saveInfoToFile(): No files need to be read");
        } catch (IOException e) {
            HiLog.warn("StreamUtil", "saveInfoToFile(): io exc from write info to file!");
        } finally {
            closeQuietly2(out);
        }
    }

    public static void closeConnection(HttpURLConnection connHttp) {
        try {
            // The input stream is closed before disconnect(), and any exception from it, such as
            // no network or a missing INTERNET permission, is logged so that disconnect still
            // runs.
            connHttp.getInputStream().close();
        } catch (Exception exception) {
            HiLog.warn("StreamUtil", "closeQuietly(): Exception when connHttp.getInputStream()!,There may be no network, or no INTERNET permission");
        }
        connHttp.disconnect();
        HiLog.debug("StreamUtil", " connHttp disconnect");
    }

    /**
     * Load the cached events stored under one key
     * @param context app context
     * @return Cache event collection
     */
    public static Map<String, List<EventRecord>> loadEventsByKey(Context context, String tag, String eventType) {
        // tag names the preference file through buildSpName, and eventType is both the preference
        // key and the result's map key. Nothing stored gives an empty map.
        String jsonStr = getStringFromSp(context, tag, eventType, "");
        String realTag = eventType;
        Map<String, List<EventRecord>> eventRecordsMap = new HashMap<>();
        parseEvents(realTag, jsonStr, eventRecordsMap);
        return eventRecordsMap;
    }

    /**
     * Reads until end of stream in 1 KB chunks and decodes the bytes as UTF-8. The input stream is
     * left open for the caller to close.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream bAOStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];

            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                bAOStream.write(buffer, 0, count);
            }
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so toString after this still returns
            // the collected bytes.
            closeQuietly2(bAOStream);
        }
        String responContent = bAOStream.toString("UTF-8");
        return responContent;
    }

    public static HttpURLConnection createConnection(String urlPath, int contentLen, Map<String, String> headerMap, String httpType) throws ComponentException, IOException {
        HttpURLConnection connHttp = null;
        // An empty URL gives null rather than an exception, so callers must check the result; a
        // malformed URL throws as an IOException.
        if (TextUtils.isEmpty(urlPath)) {
            HiLog.error("HttpClient", "CreateConnection: invalid urlPath.");
            return null;
        }
        URL url = new URL(urlPath);
        connHttp = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // SSL场景下必须增加hostnameverifier
        if (connHttp instanceof HttpsURLConnection) {
            HttpsURLConnection sslConn = (HttpsURLConnection) connHttp;
            SocketFactory socketFactory = SocketFactoryProvider.getSocketFactory(getContext());
            if (socketFactory != null && socketFactory instanceof SSLSocketFactory) {
                sslConn.setSSLSocketFactory((SSLSocketFactory) socketFactory);
                sslConn.setHostnameVerifier(new StrictHostnameVerifier());
            } else {
                throw new ComponentException("No ssl socket factory set");
            }
        }
        connHttp.setRequestMethod(httpType);
        // 15000 ms applies separately to connecting and to each read.
        int TIMEOUT = 15000;
        connHttp.setConnectTimeout(TIMEOUT);
        connHttp.setReadTimeout(TIMEOUT);
        connHttp.setDoOutput(true);
        connHttp.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connHttp.setRequestProperty("Content-Length", String.valueOf(contentLen));
        connHttp.setRequestProperty("Connection", "close");
        // Custom headers are applied after the defaults, so a headerMap key such as "Content-Type"
        // replaces the value set above; null or empty keys are skipped.
        if (headerMap != null && headerMap.size() >= 1) {
            Iterator iterator = headerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (key != null && !TextUtils.isEmpty(key)) {
                    connHttp.setRequestProperty(key, value);
                }
            }
        }
        return connHttp;
    }

    /**
     * An IOException from getInputStream, as for an HTTP error status, is logged with the response
     * code and gives ""; if getResponseCode itself throws, that IOException propagates. The
     * stream, possibly null, is closed in finally.
     */
    public static String readResponse(HttpURLConnection connHttp) throws IOException {
        InputStream in = null;
        try {
            in = connHttp.getInputStream();
            String responseContent = readStreamToString(in);
            return responseContent;
        } catch (IOException e1) {
            HiLog.warn("HttpClient", "When Response Content From Connection inputStream operation exception! " + connHttp.getResponseCode());
            return "";
        } finally {
            closeQuietly2((Closeable) in);
        }

    }
}
