/*
 * Makes sure the app's SQLite database file is a usable copy of the one bundled in the assets, and
 * opens greenDAO sessions on it. initializeDatabase2 asks shouldCopyDb to check the existing file:
 * it reads a version from the settings table, requires certain tables to exist and have rows, and
 * runs a sample radio query. On any error code, copyDatabase saves rows from four user tables,
 * streams the asset to a temporary file, compares byte counts, writes the saved rows into that
 * file and renames it over the target. The version is then checked again on the result.
 * createSession opens the same file by name through DatabaseOpenHelper.
 */
package com.garlano.mytuner.dataprovider.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * All members are static, and the class holds no instance state between calls.
 */
public class DatabaseManager {

    /**
     * Bare file name resolved through getDatabasePath. copyDatabase and corruptDB also use it as
     * the pattern they replace in that path to build their temporary file names.
     */
    public static final String DATABASE_NAME = "ituner.sqlite";

    public static final String TAG = "DatabaseManager";

    /*
     * Tables that contain user data.
     */
    public static final String TABLE_USER_SELECTED_ENTITIES = "user_selected_entities";
    public static final String TABLE_TOPS = "tops";
    public static final String TABLE_PODCASTS = "podcasts";
    public static final String TABLE_RECORDINGS = "records";

    /**
     * Results of shouldCopyDb, which runs its checks in a fixed order. Every value other than
     * NO_ERRORS makes initializeDatabase2 replace the file. The table codes also cover a table
     * that exists but has zero rows. OTHER covers any exception, such as a settings row that
     * cannot be read.
     */
    public enum ErrorCode { NO_ERRORS, DB_MISSING, WRONG_SCHEMA, TABLE_RADIO_MISSING, TABLE_RADIO_CITY_MISSING, TABLE_RADIO_GENRES_MISSING, TABLE_COUNTRY_MISSING, TABLE_CITY_MISSING, TABLE_STATE_MISSING, TABLE_SETTINGS_MISSING, GEOLOCATION_ERROR, OTHER };

    /**
     * Returns false at once for a null context. Otherwise it returns true once the file at the
     * database path passes the version check, possibly after replacing it from the asset. At most
     * two attempts are made: a failed byte-count check, an IOException or a SQLiteException each
     * use one up. An Error from the version check and other runtime exceptions are not caught and
     * leave the method.
     */
    public static boolean initializeDatabase2(Context context) {

        if (context == null) {
            return false;
        }

        boolean initialized = false;
        // Two attempts in all. For example, if the copied file fails its size check twice,
        // failCount goes 2, 1, 0 and the method returns false.
        int failCount = 2;

        while (failCount > 0 && !initialized) {

            try {
                String dbPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();

                // shouldCopyDb opens and closes its own handle, so the file is not held open while
                // copyDatabase replaces it.
                ErrorCode errorCode = shouldCopyDb(dbPath);
                Log.d(TAG, "shouldCopyDb() => " + errorCode.toString());
                logToCrashlytics("shouldCopyDb() => " + errorCode.toString());

                // Should replace db if:
                //  - DB does not exist OR
                //  - Build version missmatch OR
                //  - Any of the tables is missing OR
                //  - Geolocation exploded
                if (errorCode != ErrorCode.NO_ERRORS) {
                    AssetManager assetManager = context.getAssets();
                    InputStream inputStream = assetManager.open("ituner.sqlite");

                    // copyDatabase closes this stream once it has read it, and the next attempt
                    // opens a new one.
                    boolean copyResult = copyDatabase(inputStream, dbPath, context);
                    if (!copyResult) {
                        Log.w(TAG, "Database not initialized successfully, retrying...");
                        logToCrashlytics("Database not initialized successfully, retrying...");
                        failCount--;
                        // The old file is left in place, so the next attempt runs shouldCopyDb on
                        // it again and copies anew.
                        continue;
                    }
                    else {
                        Log.d(TAG, "Database replaced successfully");
                        logToCrashlytics("Database replaced successfully");
                    }
                }

                int readwrite = SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
                // Opening without CREATE_IF_NECESSARY throws a SQLiteException if the file is
                // still absent, and that counts as a failed attempt.
                try (SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, readwrite)) {

                    int version = getDatabaseVersion(database);
                    // Uses the same expected value as shouldCopyDb. A mismatch here means the file
                    // just checked or copied carries another version, and the Error thrown is not
                    // caught by the retry loop.
                    if (version != 1039000) {

                        String errorMsg = String.format(Locale.US, "Dao.SCHEMA_VERSION is %d, but code returned %d", 1039000, version);
                        Log.e(TAG, errorMsg);
                        throw new Error("Wrong database in use. Did you forget to update DATABASE_VERSION? - " + errorMsg);
                    }
                }

                initialized = true;

            } catch (IOException | SQLiteException e) {
                failCount--;
                Log.d(TAG, "Exception while initializing database", e);
                logToCrashlytics("Exception while initializing database => " + e);
            }
        }

        return initialized;
    }

    /**
     * Each call builds a new helper and opens a writable connection that stays open inside the
     * returned session. If the file does not exist yet, the helper's onCreate creates empty
     * greenDAO tables instead of copying the asset.
     */
    public static DaoSession createSession(Context context) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, DATABASE_NAME);

        SQLiteDatabase db = helper.getWritableDatabase();

        // Enable Write-Ahead Logging
        db.enableWriteAheadLogging();
        // Set synchronous mode to NORMAL (instead of FULL)
        db.execSQL("PRAGMA synchronous=NORMAL;");
        // Set auto_vacuum to INCREMENTAL (instead of NONE)
        db.execSQL("PRAGMA auto_vacuum=INCREMENTAL;");

        DaoMaster daoMaster = new DaoMaster(db);

        return daoMaster.newSession();
    }

    /**
     * Reads the value of the first settings row whose key matches and folds its dotted pieces into
     * one int. LIKE matches ASCII letters case-insensitively and treats each underscore in the key
     * as any single character. No matching row, a null value or a non-numeric piece throws. The
     * exception is logged and rethrown, and the cursor is closed either way.
     */
    public static int getDatabaseVersion(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT value FROM settings WHERE key LIKE 'setting_key.database_version'", new String[0]);
            cursor.moveToFirst();

            String fullVersion = cursor.getString(0);
            String[] versionPieces = fullVersion.split("\\.");
            int version = 0;
            // Each dotted piece takes three decimal digits, most significant first
            for (int idx = 0, len=versionPieces.length; idx < Math.max(3, len); idx++) {
                String piece = idx < len ? versionPieces[idx] : null;
                int value = piece != null ? Integer.parseInt(piece) : 0;

                version = version*1000 + value;
            }

            return version;
        }
        catch (Exception e) {
            Log.e(TAG, "Unexpected error while retrieving version", e);
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The first failing check decides the code. The file is opened without OPEN_READONLY or
     * CREATE_IF_NECESSARY, which is why its existence is tested first. Any exception, including
     * one from getDatabaseVersion, yields OTHER, and the handle is closed in finally on every
     * path.
     */
    public static DatabaseManager.ErrorCode shouldCopyDb(String filename) {

        File file = new File(filename);

        if (!file.exists()) {
            return ErrorCode.DB_MISSING;
        }

        int openFlags = SQLiteDatabase.NO_LOCALIZED_COLLATORS;

        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(filename, null, openFlags);

            if (getDatabaseVersion(database) != 1039000) {
                return ErrorCode.WRONG_SCHEMA;
            }

            if (isTableBroken(database, "radio")) {
                return ErrorCode.TABLE_RADIO_MISSING;
            }

            if (isTableBroken(database, "radio")) {
                return ErrorCode.TABLE_RADIO_MISSING;
            }

            if (isTableBroken(database, "radios_cities")) {
                return ErrorCode.TABLE_RADIO_CITY_MISSING;
            }

            if (isTableBroken(database, "radios_genres")) {
                return ErrorCode.TABLE_RADIO_GENRES_MISSING;
            }

            if (isTableBroken(database, "country")) {
                return ErrorCode.TABLE_COUNTRY_MISSING;
            }

            if (isTableBroken(database, "city")) {
                return ErrorCode.TABLE_CITY_MISSING;
            }

            if (isTableBroken(database, "state")) {
                return ErrorCode.TABLE_STATE_MISSING;
            }

            if (isTableBroken(database, "settings")) {
                return ErrorCode.TABLE_SETTINGS_MISSING;
            }

            // Last check: the nearby-radio query must run over radio, radios_cities and city. Its
            // rows are not inspected.
            boolean geoValid = isGeolocationValid(database);
            if (!geoValid) {
                return ErrorCode.GEOLOCATION_ERROR;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return ErrorCode.OTHER;
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return ErrorCode.NO_ERRORS;
    }

    /**
     * A table counts as broken when it is absent from sqlite_master or has no rows. The row count
     * is taken only for a table that was found.
     */
    public static boolean isTableBroken(SQLiteDatabase database, String table) {

        boolean isBroken = false;

        // Is the table missing?
        isBroken = isTableMissing(database, table);

        // Is the table empty?
        if (!isBroken) {
            isBroken = isTableEmpty(database, table);
        }

        return isBroken;
    }

    /**
     * Looks the name up in sqlite_master. LIKE makes the match case-insensitive for ASCII, and any
     * underscore in the name matches any character. The name is placed inside a quoted literal, so
     * it must not contain a single quote. Any exception leaves the result at true, so a query
     * error reads as a missing table.
     */
    public static boolean isTableMissing(SQLiteDatabase db, String table) {
        boolean isMissing = true;

        try {
            Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name LIKE '" + table + "'", null);

            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    isMissing = false;
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }

        return isMissing;
    }

    /**
     * Counts rows by fetching the whole table through SELECT *. Any exception, such as a missing
     * table, leaves the result at true.
     */
    public static boolean isTableEmpty(SQLiteDatabase db, String table) {
        boolean isEmpty = true;

        try {
            Cursor cursor = db.rawQuery("SELECT * FROM '" + table + "'", null);

            if (cursor != null) {
                final int rows = cursor.getCount();
                cursor.close();
                isEmpty = rows == 0;
            }
        } catch (Exception ignored) {

        }

        return isEmpty;
    }

    /**
     * Returns true only when the query below runs without throwing. It builds a 20-degree box
     * around the fixed point and binds that box along with the ordering weights. On failure it
     * closes the passed database before returning false.
     */
    public static boolean isGeolocationValid(SQLiteDatabase database) {

        // Hard-coded Porto coordinates
        Double latitude = 41.15851;
        Double longitude = -8.633609;

        double diffLat = 20, diffLon = 20;

        // Latitude is clamped to [-90, 90]. Here 41.15851 ± 20 gives 21.15851 to 61.15851, which
        // is within range.
        double minLat = (latitude - diffLat < -90) ? -90 : latitude - diffLat;
        double maxLat = (latitude + diffLat > 90) ? 90 : latitude + diffLat;

        double minLon = longitude - diffLon;
        double maxLon = longitude + diffLon;

        // Longitude wraps past ±180 instead of clamping; for example, a centre of 170 would give
        // maxLon 190 and then -170. Here -8.633609 ± 20 gives -28.633609 to 11.366391, so no wrap
        // happens.
        maxLon = (maxLon > 180 ? maxLon - 360 : maxLon);
        minLon = (minLon < -180 ? minLon + 360 : minLon);

        // Weights squared longitude differences in the ORDER BY, because a degree of longitude
        // spans cos(latitude) times the distance of a degree of latitude. At about 41.16 degrees
        // the factor is about 0.57.
        double cosLatSquared = Math.pow(Math.cos(Math.toRadians(latitude)), 2);

        try {
            // moveToFirst makes the cursor execute the query, so SQL or schema errors surface
            // inside this try. ?8 caps the result at 20 rows.
            database.rawQuery("SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                            "FROM radio r\n" +
                            "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                            "INNER JOIN city c ON rc.city=c.id\n" +
                            "WHERE NOT r.hidden\n" +
                            "    AND c.latitude>?1\n" +
                            "    AND c.latitude<?2\n" +
                            "    AND c.longitude>?3\n" +
                            "    AND c.longitude<?4\n" +
                            "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                            "LIMIT ?8",
                    new String[] {
                            String.valueOf(minLat), String.valueOf(maxLat), String.valueOf(minLon), String.valueOf(maxLon),
                            String.valueOf(latitude), String.valueOf(longitude), String.valueOf(cosLatSquared),
                            String.valueOf(20) }).moveToFirst();
        } catch (Exception e) {
            Log.d(TAG, "Error validation Geolocation");
            e.printStackTrace();
            database.close();
            return false;
        }

        return true;
    }

    /**
     * Copies the bundled database into a temporary file, checks its size against
     * the asset, restores the saved user tables into it and, if the check passed,
     * replaces the database at the target path.
     */
    public static boolean copyDatabase(InputStream inputStream, String targetPath, Context context) throws IOException {

        // Save current user selected data before replacing
        HashMap<String, ArrayList<ContentValues>> tables = loadMigrationCursors(targetPath);
        boolean checkValid = false;

        // replaceAll reads DATABASE_NAME as a regex, whose dot matches any character. A path
        // ending in databases/ituner.sqlite becomes databases/ituner_temp.sqlite in the same
        // directory.
        String tempPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath().replaceAll(DATABASE_NAME, "ituner_temp.sqlite");
        File tempFile = new File(tempPath);
        // Make sure the file does not exist
        tempFile.delete();

        // Create parent directories
        tempFile.getParentFile().mkdirs();
        tempFile.createNewFile();

        OutputStream outputStream = new FileOutputStream(tempPath);

        byte[] buffer = new byte[128*1024];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();

        inputStream.close();

        // byteCountCheck opens the asset again and reads both streams in full. Only equal sizes
        // pass; content is not compared.
        checkValid = byteCountCheck(tempFile, context);

        // Saved user rows go into the temporary file even when the size check failed. That file is
        // then left behind and deleted at the start of the next copy.
        saveMigrationCursors(tempPath, tables);

        // The old file is deleted, an empty file is created and the temporary file is renamed over
        // it. Each step's result is only logged, and the return value reflects the size check
        // alone.
        if (checkValid) {
            File dbFile = new File(targetPath);

            boolean deleted = dbFile.delete();
            boolean parentMaker = dbFile.getParentFile().mkdirs();
            boolean created = dbFile.createNewFile();
            boolean renamed = tempFile.renameTo(dbFile);

            Log.v(TAG, "Deleting old database... " + deleted);
            Crashlytics.log("Deleting old database... " + deleted);
            Log.v(TAG, "Creating parent directories... " + parentMaker);
            Crashlytics.log("Creating parent directories... " + parentMaker);
            Log.v(TAG, "Creating empty database file... " + created);
            Crashlytics.log("Creating empty database file... " + created);
            Log.v(TAG, "Renaming final database..." + renamed);
            Crashlytics.log("Renaming final database..." + renamed);
        }

        return checkValid;
    }

    /**
     * Calls corruptDB with probability 99 in 100, since nextInt(100) yields 0 to 99 and only 99
     * fails the test. Any exception is logged.
     */
    public static void testCorruptDB(Activity activity) {
        try {
            if (new Random().nextInt(100) < 99) {
                corruptDB(activity.getBaseContext());
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Error corrupting DB", e);
        }
    }

    /**
     * Replaces the database file with a copy of its first 90 to 132 chunks of up to 1024 bytes:
     * nextInt(43) yields 0 to 42, and adding 90 gives the number of chunks kept. A file shorter
     * than that is copied whole. The copy goes to a sibling file, named by the same path
     * replacement as in copyDatabase, and is renamed over the original.
     */
    public static void corruptDB(Context context) throws IOException {
        Log.d(TAG, "Corrupting DB");

        String targetPath = context.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        String tempPath = targetPath.replaceAll(DATABASE_NAME, "ituner2.sqlite");

        File dbFile = new File(targetPath);
        InputStream inputStream = new FileInputStream(dbFile);
        File newDbFile = new File(tempPath);
        newDbFile.createNewFile();
        OutputStream outputStream = new FileOutputStream(newDbFile);

        byte[] buffer = new byte[1024];
        int length, totalLength = 0;
        Random random = new Random();
        int maxLength = random.nextInt(43) + 90;
        boolean tampered = false;
        while ((length = inputStream.read(buffer)) > 0) {
            // totalLength counts chunks read, not bytes. The chunk that passes the limit is read
            // but not written.
            totalLength++;
            if (totalLength > maxLength) {
                tampered = true;
                break;
            }
            outputStream.write(buffer, 0, length);
        }
        Log.d(TAG, "copy was tampered (" + tampered + ") at " + totalLength);

        outputStream.close();
        inputStream.close();

        dbFile.delete();
        dbFile.getParentFile().mkdirs();
        dbFile.createNewFile();
        newDbFile.renameTo(dbFile);
    }
    
    /**
     * Compares only the total sizes of the bundled asset and the given file. Any exception, such
     * as a missing asset, gives false.
     */
    public static boolean byteCountCheck(File file, Context context) {

        try {
            InputStream inputStream = context.getAssets().open("ituner.sqlite");
            int assetByteCountControl = getFileCount(inputStream);

            InputStream tempInputStream = new FileInputStream(file);
            int externalByteCountControl = getFileCount(tempInputStream);

            return assetByteCountControl == externalByteCountControl;
        } catch (Exception e) {
            Log.e(TAG, "Error counting bytes");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sums the bytes read until end of stream, then closes the stream, so callers hand over
     * ownership. An empty stream gives 0.
     */
    public static int getFileCount(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[128*1024];
        int bytesSum = 0;
        int bytesRead;

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            bytesSum += bytesRead;
        }

        inputStream.close();
        return bytesSum;
    }

    /* User data to keep across database replacement */
    public static HashMap<String, ArrayList<ContentValues>> loadMigrationCursors(String oldDbPath) {

        HashMap<String, ArrayList<ContentValues>> tables = new HashMap<>();

        if (!new File(oldDbPath).exists()) {
            return tables;
        }

        // Without CREATE_IF_NECESSARY the open fails instead of creating a file; the existence
        // test above prevents that case.
        int openFlags = SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
        SQLiteDatabase db;

        try {
            db = SQLiteDatabase.openDatabase(oldDbPath, null, openFlags);

            Cursor oldData = null;
            try {
                oldData = db.query(TABLE_USER_SELECTED_ENTITIES, new String[] { "*" }, null, null, null, null, null);
                tables.put(TABLE_USER_SELECTED_ENTITIES, loadDataFromCursor(oldData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                oldData = db.query(TABLE_TOPS, new String[] { "*" }, null, null, null, null, null);
                tables.put(TABLE_TOPS, loadDataFromCursor(oldData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                oldData = db.query(TABLE_PODCASTS, new String[] { "*" }, null, null, null, null, null);
                tables.put(TABLE_PODCASTS, loadDataFromCursor(oldData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                oldData = db.query(TABLE_RECORDINGS, new String[] { "*" }, null, null, null, null, null);
                tables.put(TABLE_RECORDINGS, loadDataFromCursor(oldData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.close();
        } catch (Exception e) {
            Log.d(TAG, "Exception loadMigrationCursors");
            e.printStackTrace();
        }

        return tables;
    }

    /**
     * Copies every row into a ContentValues, reading each column through getString, so numbers
     * come back as text and NULL stays null. An empty cursor gives an empty list because
     * moveToFirst leaves it after the last row; a null cursor also gives an empty list.
     */
    public static ArrayList<ContentValues> loadDataFromCursor(Cursor cursor) {
        ArrayList<ContentValues> valuesArray = new ArrayList<>();

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentValues values = new ContentValues();

                for (int idx = 0; idx < cursor.getColumnCount(); idx++) {
                    String column = cursor.getColumnName(idx);
                    String value = cursor.getString(idx);
                    values.put(column, value);
                }

                valuesArray.add(values);
                cursor.moveToNext();
            }
        }

        return valuesArray;
    }

    /**
     * Writes each saved row into the same-named table of the given file with replace, that is
     * INSERT OR REPLACE, so a saved row whose key matches a bundled row overwrites it. A row that
     * fails is skipped without stopping the others. A null or empty map returns before anything is
     * opened.
     */
    public static void saveMigrationCursors(String newDbPath, HashMap<String, ArrayList<ContentValues>> tables) {
        try {
            if (tables == null || tables.isEmpty()) {
                return;
            }

            int openFlags = SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING;
            SQLiteDatabase db = SQLiteDatabase.openDatabase(newDbPath, null, openFlags);
            Set<String> keys = tables.keySet();

            for (String key : keys) {
                ArrayList<ContentValues> table = tables.get(key);
                for (ContentValues contentValues : table) {
                    try {
                        db.replace(key, null, contentValues);
                        Log.d(TAG, "saving table: " + key);
                    } catch (Exception ignored) { }
                }
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Forwards to Crashlytics only when its instance exists, and prefixes the message with TAG.
     */
    public static void logToCrashlytics(String message) {
        Crashlytics c = Crashlytics.getInstance();
        if (c != null) {
            Crashlytics.log(TAG + ": " + message);
        }
    }
}
