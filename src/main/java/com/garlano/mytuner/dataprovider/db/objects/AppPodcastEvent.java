/*
 * Holds a podcast playback event as plain fields copied from a stored row, whereas the other event
 * types here wrap their entity. Reading goes through getAll, which copies each loaded row into a
 * new object. Writing goes through the static save, which builds a fresh entity from the fields
 * and stores it. Because values are copied in both directions, changing an object has no effect on
 * the database until save is called.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEvent;

import java.util.ArrayList;
import java.util.List;

public class AppPodcastEvent {
    public Long mId;
    public Long mPodcastId;
    public Long mEpisodeId;
    public Long mTimePlayed;
    public String mPlayDate;
    public String mStartDate;
    /**
     * This field is primitive, so an object built without an entity starts with false here while
     * every other field starts null.
     */
    public boolean mSuccess;

    public AppPodcastEvent() {
    }

    /**
     * A null entity leaves every field at its default instead of failing. mId copies the row's
     * key, but save never reads it.
     */
    public AppPodcastEvent(GDAOAppPodcastEvent dbAppPodcastEvent) {
        if (dbAppPodcastEvent != null) {
            this.mId = dbAppPodcastEvent.getId();
            this.mPodcastId = dbAppPodcastEvent.getPodcast();
            this.mEpisodeId = dbAppPodcastEvent.getEpisode();
            this.mTimePlayed = dbAppPodcastEvent.getTime_played();
            this.mStartDate = dbAppPodcastEvent.getStart_date();
            this.mPlayDate = dbAppPodcastEvent.getPlay_date();
            this.mSuccess = dbAppPodcastEvent.getSuccess();
        }
    }

    public Long getId() {
        return this.mId;
    }

    public void setId(final Long objId) {
        this.mId = objId;
    }

    public Long getPodcastId() {
        return this.mPodcastId;
    }

    public void setPodcastId(final Long podcastId) {
        this.mPodcastId = podcastId;
    }

    public Long getEpisodeId() {
        return this.mEpisodeId;
    }

    public void setEpisodeId(final Long episodeId) {
        this.mEpisodeId = episodeId;
    }

    public Long getTimePlayed() {
        return this.mTimePlayed;
    }

    public void setTimePlayed(final Long timePlayed) {
        this.mTimePlayed = timePlayed;
    }

    public String getPlayDate() {
        return this.mPlayDate;
    }

    public void setPlayDate(final String playDate) {
        this.mPlayDate = playDate;
    }

    public String getStartDate() {
        return this.mStartDate;
    }

    public void setStartDate(final String startDate) {
        this.mStartDate = startDate;
    }

    /**
     * Boxes the primitive flag, so this never returns null.
     */
    public Boolean getSuccess() {
        return this.mSuccess;
    }

    public void setSuccess(final Boolean success) {
        this.mSuccess = success;
    }

    // Helper Methods -------------------------------------------------------------------

    public static void save(DaoSession daoSession, AppPodcastEvent appPodcastEvent) {
        // mId is not copied into the new entity, so this object's id does not choose the row being
        // written. Any key the write assigns stays on this local entity and never reaches mId.
        GDAOAppPodcastEvent dbAppPodcastEvent = new GDAOAppPodcastEvent();
        dbAppPodcastEvent.setPodcast(appPodcastEvent.mPodcastId);
        dbAppPodcastEvent.setEpisode(appPodcastEvent.mEpisodeId);
        dbAppPodcastEvent.setTime_played(appPodcastEvent.mTimePlayed);
        dbAppPodcastEvent.setStart_date(appPodcastEvent.mStartDate);
        dbAppPodcastEvent.setPlay_date(appPodcastEvent.mPlayDate);
        dbAppPodcastEvent.setSuccess(appPodcastEvent.mSuccess);
        daoSession.getGDAOAppPodcastEventDao().insertOrReplace(dbAppPodcastEvent);
    }

    public static void deleteAll(DaoSession daoSession) {
        daoSession.getGDAOAppPodcastEventDao().deleteAll();
    }

    public static void delete(DaoSession daoSession, GDAOAppPodcastEvent dbPodcastEvent) {
        // Takes the stored entity rather than an AppPodcastEvent, so callers need the row object
        // itself.
        daoSession.getGDAOAppPodcastEventDao().delete(dbPodcastEvent);
    }

    public static List<AppPodcastEvent> getAll(DaoSession daoSession) {

        List<AppPodcastEvent> list = new ArrayList<>();

        List<GDAOAppPodcastEvent> dbAppPodcastEventList = daoSession.getGDAOAppPodcastEventDao().loadAll();
        // A null load result gives an empty list here, not null as in the other event types; null
        // rows are skipped below.
        if (dbAppPodcastEventList == null) return list;

        for (GDAOAppPodcastEvent dbPodcastEvent : dbAppPodcastEventList) {
            if (dbPodcastEvent != null) {
                list.add(new AppPodcastEvent(dbPodcastEvent));
            }
        }

        return list;
    }
}
