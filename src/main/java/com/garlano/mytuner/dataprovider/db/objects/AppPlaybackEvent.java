/*
 * Wraps one stored playback event row and exposes its columns through getters and setters that
 * read and write the wrapped entity directly, so nothing is cached in the wrapper. A caller either
 * wraps a loaded entity or starts from an empty one, fills it through the setters and calls save
 * to write it. The static helpers work on the whole table: they delete rows or load every row and
 * turn the loaded entities into wrappers through convertList.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent;

import java.util.ArrayList;
import java.util.List;

public class AppPlaybackEvent {
    /**
     * Every getter and setter goes straight to this entity. It is final, so the wrapper stays
     * bound to one entity for its lifetime, and save writes whatever the setters last put into it.
     */
    public final GDAOAppPlaybackEvent mDbAppPlaybackEvent;

    /**
     * Holds the given entity itself, so changes made through this wrapper are seen by anyone else
     * holding the same entity.
     */
    public AppPlaybackEvent(GDAOAppPlaybackEvent dbObject) {
        mDbAppPlaybackEvent = dbObject;
    }

    /**
     * Starts from a new entity with no column set; fill it through the setters before calling
     * save.
     */
    public AppPlaybackEvent() {
        mDbAppPlaybackEvent = new GDAOAppPlaybackEvent();
    }

    public long getId() {
        return mDbAppPlaybackEvent.getId();
    }

    public void setId(long value) {
        mDbAppPlaybackEvent.setId(value);
    }

    public String getSource() {
        return mDbAppPlaybackEvent.getSource();
    }

    public void setSource(String value) {
        mDbAppPlaybackEvent.setSource(value);
    }

    public String getPlayDate() {
        return mDbAppPlaybackEvent.getPlay_date();
    }

    public void setPlayDate(String value) {
        mDbAppPlaybackEvent.setPlay_date(value);
    }

    public String getStartDate() {
        return mDbAppPlaybackEvent.getStart_date();
    }

    public void setStartDate(String value) {
        mDbAppPlaybackEvent.setStart_date(value);
    }

    public String getEndDate() {
        return mDbAppPlaybackEvent.getEnd_date();
    }

    public void setEndDate(String value) {
        mDbAppPlaybackEvent.setEnd_date(value);
    }

    public long getRadio() {
        return mDbAppPlaybackEvent.getRadio();
    }

    public void setRadio(long value) {
        mDbAppPlaybackEvent.setRadio(value);
    }

    public long getStream() {
        return mDbAppPlaybackEvent.getStream();
    }

    public void setStream(long value) {
        mDbAppPlaybackEvent.setStream(value);
    }

    public String getStreamUrl() {
        return mDbAppPlaybackEvent.getStream_url();
    }

    public void setStreamUrl(String value) {
        mDbAppPlaybackEvent.setStream_url(value);
    }

    public boolean getMetadata() {
        return mDbAppPlaybackEvent.getMetadata();
    }

    public void setMetadata(boolean value) {
        mDbAppPlaybackEvent.setMetadata(value);
    }

    public boolean getSuccess() {
        return mDbAppPlaybackEvent.getSuccess();
    }

    public void setSuccess(boolean success) {
        mDbAppPlaybackEvent.setSuccess(success);
    }

    public String getErrorDomain() {
        return mDbAppPlaybackEvent.getError_domain();
    }

    public void setErrorDomain(String value) {
        mDbAppPlaybackEvent.setError_domain(value);
    }

    public String getErrorCode() {
        return mDbAppPlaybackEvent.getError_code();
    }

    public void setErrorCode(String value) {
        mDbAppPlaybackEvent.setError_code(value);
    }

    public String getErrorDescription() {
        return mDbAppPlaybackEvent.getError_description();
    }

    public void setErrorDescription(String value) {
        mDbAppPlaybackEvent.setError_description(value);
    }

    /**
     * insertOrReplace inserts the row, or overwrites an existing row that has the same key.
     */
    public void save(DaoSession daoSession) {
        daoSession.getGDAOAppPlaybackEventDao().insertOrReplace(mDbAppPlaybackEvent);
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppPlaybackEventDao().deleteAll();
    }

    /**
     * Deletes through the session, which picks the DAO from the entity's class, rather than
     * through the event DAO. It takes the raw entity, such as mDbAppPlaybackEvent, not a wrapper.
     */
    public static void delete(DaoSession daoSession, GDAOAppPlaybackEvent dbAppPlaybackEvent) {
        daoSession.delete(dbAppPlaybackEvent);
    }

    public static List<AppPlaybackEvent> getAll(DaoSession daoSession) {
        return convertList(daoSession.getGDAOAppPlaybackEventDao().loadAll());
    }

    /**
     * A null list gives null, not an empty list, and null elements are dropped, so [a, null, b]
     * yields two wrappers. Each wrapper holds the loaded entity itself.
     */
    public static List<AppPlaybackEvent> convertList(List<GDAOAppPlaybackEvent> dbObjectList) {
        if (dbObjectList == null) {
            return null;
        }

        List<AppPlaybackEvent> list = new ArrayList<>();

        for (GDAOAppPlaybackEvent dbObject : dbObjectList) {
            if (dbObject != null) {
                list.add(new AppPlaybackEvent(dbObject));
            }
        }

        return list;
    }
}
