/*
 * Queues favourite add and remove operations as rows that hold a type code, a JSON-encoded element
 * map and a timestamp. registerOperation writes one entry. getAll reads every queued row and then
 * clears the table, so each call drains the queue. saveAll writes a batch back in one transaction,
 * and getAction and getElement turn a row back into an action string and a map.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.database.sqlite.SQLiteDatabase;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOOperation;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOOperationDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PendingOperation {
    public static final int OPERATION_FAVS_REMOVE = 1;
    public static final int OPERATION_FAVS_ADD = 2;

    public static final String OPERATION_FAVS_REMOVE_STRING = "remove";
    public static final String OPERATION_FAVS_ADD_STRING = "add";

    public final GDAOOperation mDbOperation;

    //region Public
    // ctor
    public PendingOperation(GDAOOperation operation) {
        mDbOperation = operation;
    }

    public String getAction() {
        return translateTypeToString(mDbOperation.getOperation_type());
    }

    /**
     * Gson parses the stored JSON into a map; numbers come back as Double because the value type
     * is Object.
     */
    public HashMap<String, Object> getElement() {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>(){}.getType();
        HashMap<String, Object> map = gson.fromJson(mDbOperation.getObject_id(), type);
        return map;
    }

    /**
     * Type 2 maps to "add", type 1 to "remove", and any other value to null.
     */
    public static String translateTypeToString(int type) {
        String value = null;
        switch (type) {
            case OPERATION_FAVS_ADD:
                value = OPERATION_FAVS_ADD_STRING;
                break;
            case OPERATION_FAVS_REMOVE:
                value = OPERATION_FAVS_REMOVE_STRING;
                break;
        }
        return value;
    }
    //endregion

    //region Convert
    public static List<PendingOperation> convertList(List<GDAOOperation> dbOperations) {
        if(dbOperations == null) {
            return null;
        }

        List<PendingOperation> operations = new ArrayList<>();
        for(GDAOOperation dbOperation : dbOperations) {
            if(dbOperation != null) {
                operations.add(new PendingOperation(dbOperation));
            }
        }
        return operations;
    }
    //endregion

    //region Get
    public static List<PendingOperation> getAll(DaoSession daoSession) {
        GDAOOperationDao daoOperations = daoSession.getGDAOOperationDao();

        // Loading and then deleting every row hands the caller the whole queue and leaves the
        // table empty, so a second call right after returns an empty list.
        List<GDAOOperation> dbOperations = daoOperations.loadAll();
        daoOperations.deleteAll();

        return PendingOperation.convertList(dbOperations);
    }
    //endregion

    //region Save
    public static void registerOperation(DaoSession daoSession, int type, HashMap<String, Object> element) {
        Gson gson = new Gson();

        GDAOOperation dbOperation = new GDAOOperation();
        // The element map is stored as JSON in the object_id column, and getElement reads it back
        // from there.
        dbOperation.setObject_id(gson.toJson(element));
        dbOperation.setOperation_type(type);
        dbOperation.setTimestamp(System.currentTimeMillis());
        daoSession.getGDAOOperationDao().insertOrReplace(dbOperation);
    }

    public static void saveAll(DaoSession daoSession, Collection<PendingOperation> operations) {
        SQLiteDatabase db = daoSession.getDatabase();
        // All inserts run in one transaction and are committed together, because
        // setTransactionSuccessful is called before endTransaction.
        db.beginTransaction();
        for(PendingOperation rec : operations) {
            daoSession.getGDAOOperationDao().insertOrReplace(rec.mDbOperation);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    //endregion
}
