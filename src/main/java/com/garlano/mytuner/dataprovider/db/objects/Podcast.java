/*
 * Podcast model that is filled from JSON through Gson field names or from a greenDAO row, and
 * written back as a row through insertOrReplace. get() reads the local table first and, only on a
 * miss, falls back to API.sPodcastCache. The same object serves list and selection screens through
 * UserSelectable and NavigationEntityItem, with name as title, artist as subtitle and list
 * position as rank. Artwork URLs are resized by rewriting the size token embedded in the stored
 * URL.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcast;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Podcast implements UserSelectable, NavigationEntityItem {

    /**
     * Format for the replacement size token, where one argument is used twice, e.g. 400 gives
     * "400x400b".
     */
    public static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";
    /**
     * Matches size tokens such as "60x60b" or "60x90b" inside an artwork URL.
     */
    public static final String SIZE_REGEX = "\\d+x\\d+b";

    @SerializedName("podcast_id")
    public long mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("artist_name")
    public String mArtistName;

    @SerializedName("description")
    public String mDescription;

    @SerializedName("artwork_url")
    public String mArtworkUrl;

    /**
     * Never written by convertToDb nor read back by the GDAOPodcast constructor, so podcasts
     * loaded from the table have position 0.
     */
    @SerializedName("position")
    public int mPosition;

    public Podcast() {
    }

    /**
     * The id is unboxed into the primitive mId, so a null id throws NullPointerException.
     */
    public Podcast(Long id, String name, String description, String artistName, String artworkUrl) {
        mId = id;
        mName = name;
        mDescription = description;
        mArtistName = artistName;
        mArtworkUrl = artworkUrl;
    }

    public static void insertOrReplace(DaoSession daoSession, Podcast toInsert) {
        // A null podcast is ignored rather than stored; an existing row with the same key is
        // overwritten.
        if (toInsert != null)
            daoSession.getGDAOPodcastDao().insertOrReplace(toInsert.convertToDb());
    }

    public static void delete(DaoSession daoSession, long id) {
        daoSession.getGDAOPodcastDao().deleteByKey(id);
    }

    public static Podcast get(DaoSession daoSession, long id) {
        // The local table wins; the cache is consulted only when no row exists for this id.
        GDAOPodcast gdaoPodcast = daoSession.getGDAOPodcastDao().loadByRowId(id);

        if (gdaoPodcast != null) {
            return new Podcast(gdaoPodcast);
        } else {
            try {
                // Any exception from the cache lookup is printed and the method falls through to
                // return null, so callers must handle a null result.
                return API.sPodcastCache.get(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private GDAOPodcast convertToDb() {
        // Artist is passed before description here, which differs from the public constructor's
        // order (name, description, artist).
        return new GDAOPodcast(mId, mName, mArtistName, mDescription, mArtworkUrl);
    }

    public Podcast(GDAOPodcast toParse) {
        mId = toParse.getId();
        mName = toParse.getName();
        mArtistName = toParse.getArtist();
        mDescription = toParse.getDescription();
        mArtworkUrl = toParse.getImage_url();
    }

    public String getArtist() {
        return mArtistName;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getId() {
        return mId;
    }

    @Override
    public String getImageURL(boolean isRetina) {
        return getImageURL(isRetina, 400);
    }

    @Override
    public String getImageURL(boolean isRetina, int size) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String target = String.format(Locale.US, SIZE_TARGET_FORMAT, size);
        // Every size token is replaced, so "art/60x60b.jpg" with size 400 becomes
        // "art/400x400b.jpg"; a null URL gives an empty string rather than null.
        return mArtworkUrl != null ? mArtworkUrl.replaceAll(SIZE_REGEX, target) : "";
    }

    public String getName() {
        return mName;
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public long getRank() {
        return mPosition;
    }

    @Override
    public String getSearchString() {
        // String.format writes a null name or artist as the text "null".
        return String.format("%s %s", getName(), getArtist());
    }

    @Override
    public int getSelectedEntityType() {
        return UserSelectedEntity.TYPE_PODCAST;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return getArtist();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // Every podcast reports itself as not enabled.
        return false;
    }

    @Override
    public int hashCode() {
        // Hash depends only on the id.
        return Long.valueOf(mId).hashCode();
    }

    public void setArtist(String artist) {
        mArtistName = artist;
    }

    public void setArtworkUrl(String artworkUrl) {
        mArtworkUrl = artworkUrl;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setEnabled(final Context context, final DaoSession daoSession, final boolean isEnabled) {
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
