/*
 * Room-style data access for the locations table, whose rows hold an id and a text data column.
 * insert writes a batch of Location entities with INSERT OR REPLACE inside one transaction, getAll
 * reads every row back into Location objects, and clear deletes all rows through a reusable shared
 * statement. All three work through the RoomDatabase given to the constructor and assert they are
 * not in a suspending transaction.
 */
package com.zenvovel.ads.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenvovel.ads.database.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationDao_Impl implements LocationDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<Location> insertionAdapter;
    public final SharedSQLiteStatement deleteAllStatement;


    public LocationDao_Impl(RoomDatabase database) {
        this.database = database;

        this.insertionAdapter = new EntityInsertionAdapter<Location>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a Location whose id already exists overwrites that
                // row instead of failing on the conflict.
                return "INSERT OR REPLACE INTO `locations` (`id`,`data`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Location entity) {
                // Parameters are numbered from 1 in the column-list order, id then data; a null
                // field is bound as SQL NULL, since passing a null id to bindLong would fail on
                // unboxing.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                if (entity.getData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getData());
                }
            }
        };

        new EntityDeletionOrUpdateAdapter<Location>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `locations` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Location entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
            }
        };

        // One compiled statement is reused across clear calls; each acquire must be paired with a
        // release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM locations";
            }
        };
    }

    @Override
    public void insert(Location... locations) {
        database.assertNotSuspendingTransaction();
        // The whole batch shares one transaction: if any insert throws, endTransaction runs
        // without setTransactionSuccessful and none of the rows are kept.
        database.beginTransaction();
        try {
            insertionAdapter.insert(locations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    public List<Location> getAll() {
        final String _sql = "SELECT * FROM locations";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop, and the lookup throws
            // if a column is missing.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            // Sized to the row count; an empty table yields an empty list rather than null.
            final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Location _item;
                final Integer _tmpId;
                // getInt cannot report NULL, so this check keeps a NULL id as a null Integer.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpData;
                _tmpData = _cursor.getString(_cursorIndexOfData);
                _item = new Location(_tmpId,_tmpData);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clear() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The delete is committed only if setTransactionSuccessful is reached; the statement
            // returns to the shared pool in the finally block either way.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }
}
