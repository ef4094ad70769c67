package com.garlano.mytuner.dataprovider.db;

import static com.garlano.mytuner.dataprovider.DataTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private static String path() {
        return context().getDatabasePath(DatabaseManager.DATABASE_NAME).getAbsolutePath();
    }

    @Test
    public void aMissingDatabaseIsCopiedFromTheAsset() {
        // No database file exists when the test starts.
        assertEquals(DatabaseManager.ErrorCode.DB_MISSING, DatabaseManager.shouldCopyDb(path()));

        assertTrue(DatabaseManager.initializeDatabase2(context()));

        // the shipped database holds the schema and its version, no catalogue
        assertEquals(DatabaseManager.ErrorCode.TABLE_RADIO_MISSING, DatabaseManager.shouldCopyDb(path()));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1039000, DatabaseManager.getDatabaseVersion(db));
        }
    }

    @Test
    public void replacingTheDatabaseKeepsTheUsersFavourites() {
        DaoSession session = DataTestSupport.openDatabase();
        // A radio is inserted directly so it can be made a favourite.
        session.getGDAORadioDao().insert(new GDAORadio(7L, "Radio 7", 1L, 1L, null, false, false, false, "TR", "AVAILABLE"));
        UserSelectedEntity.createFavorite(context(), session, Radio.get(session, 7), 0);
        // An older version string in settings makes the file count as the wrong schema.
        session.getDatabase().execSQL("UPDATE settings SET value='1.38.0' WHERE key='setting_key.database_version'");
        // Closed before the check, which opens the file by its path.
        session.getDatabase().close();
        assertEquals(DatabaseManager.ErrorCode.WRONG_SCHEMA, DatabaseManager.shouldCopyDb(path()));

        // Reopening replaces the database: the radio is gone, the favourite is kept and the
        // version is back to 1039000.
        session = DataTestSupport.openDatabase();

        assertEquals(1, UserSelectedEntity.getFavoriteCount(session));
        assertEquals(0, Radio.getAll(session).size());
        assertEquals(1039000, DatabaseManager.getDatabaseVersion(session.getDatabase()));
    }
}
