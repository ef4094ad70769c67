/*
 * Wraps one stored song-play row and records new ones. report is the write path: it checks its
 * inputs, measures how long the song has played up to now, adjusts the zapping flag from that
 * length, and inserts a new row with start and end dates formatted for the server. The instance
 * accessors read and write the wrapped entity directly, and getAll with convertList turns every
 * stored row into a wrapper.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppSongEvent {
    /**
     * Unlike the other wrappers this field is not final, so callers can swap the entity behind an
     * instance.
     */
    public GDAOAppSongEvent mDbAppSongEvent;

    public AppSongEvent(GDAOAppSongEvent dbObject) {
        mDbAppSongEvent = dbObject;
    }

    public AppSongEvent() {
        mDbAppSongEvent = new GDAOAppSongEvent();
    }

    public long getId() {
        return mDbAppSongEvent.getId();
    }

    public void setId(long value) {
        mDbAppSongEvent.setId(value);
    }

    public String getStartDate() {
        return mDbAppSongEvent.getStart_date();
    }

    public void setStartDate(String value) {
        mDbAppSongEvent.setStart_date(value);
    }

    public String getEndDate() {
        return mDbAppSongEvent.getEnd_date();
    }

    public void setEndDate(String value) {
        mDbAppSongEvent.setEnd_date(value);
    }

    public long getRadio() {
        return mDbAppSongEvent.getRadio();
    }

    public void setRadio(long value) {
        mDbAppSongEvent.setRadio(value);
    }

    public long getSong() {
        return mDbAppSongEvent.getSong();
    }

    public void setSong(long value) {
        mDbAppSongEvent.setSong(value);
    }

    public String getMetadata() {
        return mDbAppSongEvent.getMetadata();
    }

    public void setMetadata(String value) {
        mDbAppSongEvent.setMetadata(value);
    }

    public boolean getWasZapping() {
        return mDbAppSongEvent.getWas_zapping();
    }

    public void setWasZapping(Boolean value) {
        mDbAppSongEvent.setWas_zapping(value);
    }

    public static void report(DaoSession daoSession, long radioId, long songId, String fullMetadata, boolean wasZapping, Date playStartDate) {
        // Without metadata or a start date nothing is written and no error is raised, so the
        // caller gets no sign that the play was dropped.
        if (fullMetadata != null && !fullMetadata.isEmpty() && playStartDate != null) {

            Date endDate = DateTimeHelpers.getCurrentDate();
            long diffInMillisec = endDate.getTime() - playStartDate.getTime();
            // toSeconds truncates: a play that began 15.9 seconds ago gives 15, and one that began
            // 16.2 seconds ago gives 16.
            long diff = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);

            // A play longer than 15 seconds is never stored as zapping. With diff 20 a true flag
            // is cleared; with diff 15 it stays true. A false flag is never turned on.
            if (wasZapping && diff > 15) wasZapping = false;

            GDAOAppSongEvent dbAppSongEvent = new GDAOAppSongEvent();
            dbAppSongEvent.setRadio(radioId);
            dbAppSongEvent.setSong(songId);
            dbAppSongEvent.setMetadata(fullMetadata);
            dbAppSongEvent.setWas_zapping(wasZapping);
            dbAppSongEvent.setStart_date(DateTimeHelpers.formatDateToServer(playStartDate));
            dbAppSongEvent.setEnd_date(DateTimeHelpers.formatDateToServer(endDate));
            // insert always adds a row, so reporting the same play twice stores it twice.
            daoSession.getGDAOAppSongEventDao().insert(dbAppSongEvent);

        }
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppSongEventDao().deleteAll();
    }

    public static List<AppSongEvent> getAll(DaoSession daoSession) {
        return convertList(daoSession.getGDAOAppSongEventDao().loadAll());
    }

    /**
     * Returns null for a null list and skips null elements.
     */
    public static List<AppSongEvent> convertList(List<GDAOAppSongEvent> dbObjectList) {
        if (dbObjectList == null) {
            return null;
        }

        List<AppSongEvent> list = new ArrayList<>();

        for (GDAOAppSongEvent dbObject : dbObjectList) {
            if (dbObject != null) {
                list.add(new AppSongEvent(dbObject));
            }
        }

        return list;
    }
}
