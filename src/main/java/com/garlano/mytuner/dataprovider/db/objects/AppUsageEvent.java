/*
 * Records app session start and end events as stored rows and wraps loaded rows for reading. The
 * two create methods differ only in the startup flag, so a session's start row and end row share
 * the session id and are told apart by that flag.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppUsageEvent {
    public final GDAOAppUsageEvent mDbAppUsageEvent;

    public AppUsageEvent(GDAOAppUsageEvent dbObject) {
        mDbAppUsageEvent = dbObject;
    }

    public AppUsageEvent() {
        mDbAppUsageEvent = new GDAOAppUsageEvent();
    }

    public long getId() {
        return mDbAppUsageEvent.getId();
    }

    public void setId(long value) {
        mDbAppUsageEvent.setId(value);
    }

    public String getSessionId() {
        return mDbAppUsageEvent.getSession_id();
    }

    public void setSessionId(String value) {
        mDbAppUsageEvent.setSession_id(value);
    }

    public String getDate() {
        return mDbAppUsageEvent.getDate();
    }

    public void setDate(String value) {
        mDbAppUsageEvent.setDate(value);
    }

    /**
     * True marks a session start row and false a session end row, as set by the two create
     * methods.
     */
    public boolean getStartup() {
        return mDbAppUsageEvent.getStartup();
    }

    public void setStartup(boolean startup) {
        mDbAppUsageEvent.setStartup(startup);
    }

    public static void createSessionStartupEvent(DaoSession daoSession, final String sessionId, final Date date) {

        GDAOAppUsageEvent dbAppUsageEvent = new GDAOAppUsageEvent();
        // Concatenating an empty string turns a null sessionId into the text "null", so this path
        // never stores a null session id.
        dbAppUsageEvent.setSession_id(sessionId + "");
        // The date is stored as text formatted by the same DateTimeHelpers call that the song
        // events use.
        dbAppUsageEvent.setDate(DateTimeHelpers.formatDateToServer(date));
        dbAppUsageEvent.setStartup(true);
        // insert adds a new row on each call; nothing checks it against an earlier start event.
        daoSession.getGDAOAppUsageEventDao().insert(dbAppUsageEvent);
    }

    public static void createSessionEndEvent(DaoSession daoSession, final String sessionId, final Date date) {

        GDAOAppUsageEvent dbAppUsageEvent = new GDAOAppUsageEvent();
        dbAppUsageEvent.setSession_id(sessionId + "");
        dbAppUsageEvent.setDate(DateTimeHelpers.formatDateToServer(date));
        dbAppUsageEvent.setStartup(false);
        daoSession.getGDAOAppUsageEventDao().insert(dbAppUsageEvent);
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppUsageEventDao().deleteAll();
    }

    public static List<AppUsageEvent> getAll(DaoSession daoSession) {
        return convertList(daoSession.getGDAOAppUsageEventDao().loadAll());
    }

    /**
     * Returns null for a null list; null rows are dropped.
     */
    public static List<AppUsageEvent> convertList(List<GDAOAppUsageEvent> dbObjectList) {
        if (dbObjectList == null) {
            return null;
        }

        List<AppUsageEvent> list = new ArrayList<>();

        for (GDAOAppUsageEvent dbObject : dbObjectList) {
            if (dbObject != null) {
                list.add(new AppUsageEvent(dbObject));
            }
        }

        return list;
    }
}
