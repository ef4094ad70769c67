/*
 * Playable podcast episode, deserialized from JSON, that plays by streaming its single media URL
 * and borrows its artwork from the parent podcast through setPodcastData. Episodes compare equal
 * by media URL but hash by id. Publish time arrives in seconds and is converted to milliseconds
 * for Date. After playback, reportError or reportSuccess saves an AppPodcastEvent through the
 * DaoSession; both require setPodcastData to have supplied a podcast id first.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;
import com.google.gson.annotations.SerializedName;

import java.io.FileDescriptor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PodcastEpisode extends Playable {

    public static final long serialVersionUID = 7221644555389964947L;
    public static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
    public static final String SIZE_REGEX = "\\d+x\\d+b";
    /**
     * Medium date style in the default locale, fixed when the class loads and shared by every
     * episode.
     */
    public static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    @SerializedName("title")
    public String mTitle;

    @SerializedName("media_url")
    public String mMediaUrl;

    @SerializedName("parsed_date")
    public Long mParsedDateSeconds;

    @SerializedName("rank")
    public long mRanking;

    @SerializedName("id")
    public Long mId;

    /**
     * Not part of the JSON; filled only by setPodcastData.
     */
    public Long mPodcastId;
    public String mPodcastArtworkUrl;

    /**
     * Lazily filled cache for getSubTitle.
     */
    public String mFormattedPublishDate;

    @Override
    public boolean equals(Object o) {
        // Equality depends on the media URL alone; a null mMediaUrl on this object throws
        // NullPointerException.
        return o instanceof PodcastEpisode && mMediaUrl.equals(((PodcastEpisode) o).mMediaUrl);
    }

    @Override
    public String getImageURL(boolean isRetina) {
        return getImageURL(isRetina, 400);
    }

    @Override
    public long getObjectId() {
        return mId;
    }

    @Override
    public String getMediaID() {
        // With id 5 and podcast 9 this gives "PodcastEpisode:5/Podcast:9"; a missing value appears
        // as "null".
        return "PodcastEpisode:" + mId + "/Podcast:" + mPodcastId;
    }

    public Long getPodcastId() {
        return mPodcastId;
    }

    @Override
    public long getRank() {
        return mRanking;
    }

    @Override
    public String getSearchString() {
        // Seconds are multiplied by 1000 because Date expects milliseconds; a null
        // mParsedDateSeconds throws NullPointerException on unboxing.
        return mTitle + " " + new Date(mParsedDateSeconds * 1000);
    }

    @Override
    public CharSequence getSubTitle(Context context) {

        // The date is formatted once and reused, so later changes to mParsedDateSeconds do not
        // show in the subtitle.
        if (mFormattedPublishDate == null) {
            Date date = new Date(mParsedDateSeconds * 1000);
            mFormattedPublishDate = DATE_FORMAT.format(date);
        }

        return mFormattedPublishDate;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return mTitle;
    }

    @Override
    public List<StreamWrapper> getUrls() {
        // Always a one-element list wrapping mMediaUrl.
        List<StreamWrapper> result = new ArrayList<>();
        URLWrapper urlWrapper = new URLWrapper(mMediaUrl);
        StreamWrapper streamWrapper = new StreamWrapper(urlWrapper);
        result.add(streamWrapper);
        return result;
    }

    @Override
    public int hashCode() {
        // Unboxes mId, so an episode without an id throws NullPointerException here.
        return Long.valueOf(mId).hashCode();
    }

    public void reportError(DaoSession daoSession) {
        // Without a podcast id nothing is recorded.
        if (mPodcastId != null) {
            AppPodcastEvent appEvent = new AppPodcastEvent();

            appEvent.setPodcastId(mPodcastId);
            appEvent.setEpisodeId(mId);
            appEvent.setSuccess(false);

            AppPodcastEvent.save(daoSession, appEvent);
        }
    }

    public void reportSuccess(DaoSession daoSession, long timePlayedMillis) {
        String formattedStartDate = getStartDate() != null ? DateTimeHelpers.formatDateToServer(getStartDate()) : null;
        String formattedPlayDate = getPlayDate() != null ? DateTimeHelpers.formatDateToServer(getPlayDate()) : null;

        // The event is saved only when the podcast id and both the start and play dates from
        // Playable are present; otherwise the call does nothing.
        if (mPodcastId != null && formattedStartDate != null && formattedPlayDate != null) {

            AppPodcastEvent appEvent = new AppPodcastEvent();

            appEvent.setPodcastId(mPodcastId);
            appEvent.setEpisodeId(mId);
            appEvent.setStartDate(formattedStartDate);
            // Stored in whole seconds by integer division, e.g. 95400 ms becomes 95.
            appEvent.setTimePlayed(timePlayedMillis / 1000);
            appEvent.setPlayDate(formattedPlayDate);
            appEvent.setSuccess(true);

            AppPodcastEvent.save(daoSession, appEvent);

        }
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        // No local file descriptor is provided; the -1 length and offset below mark its absence.
        return null;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1L;
    }

    @Override
    public long getFileDescriptorOffset() {
        return -1L;
    }

    @Override
    public Music getMusic() {
        return null;
    }

    /**
     * Needed before getImageURL, reportError or reportSuccess give useful results, since episodes
     * carry no artwork or podcast id of their own.
     */
    public void setPodcastData(Long podcastId, String artworkUrl) {
        mPodcastId = podcastId;
        mPodcastArtworkUrl = artworkUrl;
    }

    @Override
    public String getImageURL(boolean isRetina, int size) {
        String target = String.format(Locale.US, SIZE_TARGET_FORMAT, size);
        // Same token rewrite as Podcast, applied to the parent podcast's artwork; an empty string
        // until setPodcastData supplies a URL.
        return mPodcastArtworkUrl != null ? mPodcastArtworkUrl.replaceAll(SIZE_REGEX, target) : "";
    }

    @Override
    public int getSelectedEntityType() {
        return UserSelectedEntity.TYPE_PODCAST;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public int getPlayerTypeFlags() {
        // Only the seekable flag is set.
        return PLAYER_SEEKABLE;
    }
}
