/*
 * Wraps a greenDAO key/value settings row and offers static helpers to read a value by key, read
 * it as a long, and write it. Keys are the string constants declared here. Values are stored as
 * strings, and getLongSetting parses them on read, falling back to the caller's default when a key
 * is missing or its text is not a long.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettings;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;

import de.greenrobot.dao.query.QueryBuilder;

public class Setting {

    /*
     * Constants
     */

    public static final String SETTING_CURRENT_LOCALE = "setting_key.current_locale";
    public static final String SETTING_SERVER_TIMESTAMP = "setting_key.server_timestamp";
    /**
     * Derived key that evaluates to setting_key.server_timestamp.sync.
     */
    public static final String SETTING_SERVER_TIMESTAMP_SYNC = SETTING_SERVER_TIMESTAMP + ".sync";
    public static final String SETTING_DATABASE_VERSION = "setting_key.database_version";
    public static final String SETTING_NETWORK_REQUESTS_UPDATE_INTERVAL = "setting_key.network_requests.updated_data.time_interval";
    public static final String SETTING_NETWORK_REQUESTS_EVENTS_INTERVAL = "setting_key.network_requests.dispatch_events.time_interval";
    public static final String SETTING_NETWORK_REQUESTS_LAST_REQUESTED = "setting_key.network_requests.last_requested";
    public static final String SETTING_NETWORK_REQUESTS_LAST_RECEIVED = "setting_key.network_requests.last_received";


    public final GDAOSettings mDbSettings;

    public Setting(GDAOSettings gdaoSettings) {
        this.mDbSettings = gdaoSettings;
    }

    /*
     *  Setters & getters
    */

    public String   getKey(){
        return this.mDbSettings.getKey();
    }

    public String      getValue(){
        return this.mDbSettings.getValue();
    }

    public void setKey(String key) {
        this.mDbSettings.setKey(key);
    }

    public void setValue(String value) {
        this.mDbSettings.setValue(value);
    }

    /*
     *  Static methods
     */

    public static String getStringSetting(DaoSession daoSession, String key) {
        return getStringSetting(daoSession, key, null);
    }

    public static String getStringSetting(DaoSession daoSession, String key, String defaultValue) {
        // A null session or key fails at once with a NullPointerException that names the argument,
        // rather than failing inside the query.
        if (daoSession == null) {
            throw new NullPointerException("The session should not be null!");
        }
        if (key == null) {
            throw new NullPointerException("The key string should not be null!");
        }
        String value = defaultValue;

        QueryBuilder<GDAOSettings> qb = daoSession.getGDAOSettingsDao().queryBuilder();
        qb.where(GDAOSettingsDao.Properties.Key.eq(key));
        // unique expects at most one row for the key; when none is found, the default set above is
        // returned unchanged.
        GDAOSettings gdaoSettings = qb.unique();
        if (gdaoSettings != null) {
            value = gdaoSettings.getValue();
        }

        return value;
    }

    public static Long getLongSetting(DaoSession daoSession, String key, Long defaultValue) {
        Long value = defaultValue;

        // Read without a default, so a missing key gives null here and leaves value at the
        // caller's default, which may itself be null.
        String stringValue = getStringSetting(daoSession, key);
        if(stringValue != null){
            try{
                // For example "42" gives 42, while "abc" or "" throws NumberFormatException, and
                // the default is used instead.
                value = Long.parseLong(stringValue);
            }
            catch (NumberFormatException e){
                value = defaultValue;
            }
        }

        return value;
    }

    public static void setSetting(DaoSession daoSession, String key, String value) {
        GDAOSettings gdaoSettings = new GDAOSettings();
        gdaoSettings.setKey(key);
        gdaoSettings.setValue(value);

        // insertOrReplace overwrites an existing row with the same primary key instead of failing
        // on a duplicate.
        daoSession.getGDAOSettingsDao().insertOrReplace(gdaoSettings);
    }
}
