/*
 * Connects greenDAO's generated schema to SQLiteOpenHelper for the file that
 * DatabaseManager.createSession opens, with no migration on upgrade.
 */
package com.garlano.mytuner.dataprovider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;

public class DatabaseOpenHelper extends DaoMaster.OpenHelper {

    public DatabaseOpenHelper(Context context, String name) {
        super(context, name, null);
    }

    /**
     * Runs only when the file is new. Passing true makes each CREATE TABLE use IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Intentionally empty; schema mismatches are handled by the version check
        // in DatabaseManager.initializeDatabase2.
    }
}
