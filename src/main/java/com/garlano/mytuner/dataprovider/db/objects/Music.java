/*
 * Wraps a greenDAO "top" row as a playable music track with a single stream URL, and provides the
 * load, delete and save helpers for those rows. Image URLs are resized by rewriting a size token
 * embedded in the stored URL to the requested square size. Two tracks count as the same when
 * artist and name match, whatever their ids.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOTop;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOTopDao;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Music extends Playable {
    public final GDAOTop mDbTop;
    /**
     * Matches size tokens such as "100x100b"; the target format uses its single argument on both
     * sides, so 400 becomes "400x400b".
     */
    public static final String SIZE_REGEX = "\\d+x\\d+b";
    public static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";

    //region Public
    // ctor
    public Music() {
        // Starts with an empty row so a track can be built by hand through the setters.
        mDbTop = new GDAOTop();
    }

    public Music(GDAOTop music) {
        mDbTop = music;
    }

    public Long getId() { return mDbTop.getId(); }

    public String getCountryCode() {
        return mDbTop.getCountry_code();
    }

    public String getArtist() {
        return mDbTop.getArtist();
    }

    public String getName() { return mDbTop.getName(); }

    public String getImage() {
        return (mDbTop != null)? mDbTop.getImage_url() : null;
    }

    public String getStreamUrl() {
        return mDbTop.getStream_url();
    }

    public void setId(Long id) { mDbTop.setId(id); }

    public void setCountryCode(String countryCode) {
        mDbTop.setCountry_code(countryCode);
    }

    public void setArtist(String artist) {
        mDbTop.setArtist(artist);
    }

    public void setName(String name) { mDbTop.setName(name); }

    public void setImageUrl(String imageUrl) {
        mDbTop.setImage_url(imageUrl);
    }

    public void setStreamUrl(String streamUrl) { mDbTop.setStream_url(streamUrl); }

    // Playable
    @Override
    public List<StreamWrapper> getUrls() {
        // Always returns a one-element list that wraps the stored stream URL.
        List<StreamWrapper> streamUrls = new ArrayList<>();
        URLWrapper urlW = new URLWrapper(mDbTop.getStream_url());
        streamUrls.add(new StreamWrapper(urlW));
        return streamUrls;
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        return null;
    }

    @Override
    public Music getMusic() {
        return this;
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public int getPlayerTypeFlags() {
        // Only the seekable bit is set, so isSeekable() is true and the recordable bit is clear.
        return PLAYER_SEEKABLE;
    }

    @Override
    public long getFileDescriptorOffset() {
        // Offset and length are both -1 because this class returns null as its file descriptor.
        return -1;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1;
    }

    // Userselectable
    @Override
    public int getSelectedEntityType() {
        return UserSelectedEntity.TYPE_MUSIC;
    }

    // Stream Image
    @Override
    public String getImageURL(boolean isInCarMode) {
        // Defaults to a size of 400.
        return getImageURL(isInCarMode, 400);
    }

    // NavigationEntityItem
    @Override
    public long getObjectId() {
        // Unboxes the Long id, so the id must be set before this is called.
        return getId();
    }

    @Override
    public String getSearchString() {
        // Name "Song" with artist "Band" gives "Song Band"; a null part prints as "null".
        return String.format("%s %s", getName(), getArtist());
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public CharSequence getTitle(Context iContext) {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context iContext) {
        return getArtist();
    }

    @Override
    public String getImageURL(boolean isInCarMode, int imageSize) {
        String imageUrl = getImage();
        // Locale.US keeps the digits ASCII whatever the device locale; a stored ".../100x100b.jpg"
        // with size 600 becomes ".../600x600b.jpg". Every matching token is replaced, and a null
        // image URL gives an empty string.
        String sizeStr = String.format(Locale.US, SIZE_TARGET_FORMAT, imageSize);
        return (imageUrl != null)? imageUrl.replaceAll(SIZE_REGEX, sizeStr) : "";
    }

    // Misc
    @Override
    public String toString() {
        // The cast selects the Context overload, because a bare null would be ambiguous with the
        // UserLocation overload; a null name or artist makes this throw.
        return Music.class.getSimpleName() + " - " + getObjectId() + " (" + getTitle(null).toString() + " - " + getSubTitle((Context) null).toString() + ")";
    }
    //endregion

    //region Convert
    public static List<Music> convertList(List<GDAOTop> dbMusics) {
        if(dbMusics == null) {
            return null;
        }

        List<Music> musics = new ArrayList<>();
        for(GDAOTop dbMusic : dbMusics) {
            if(dbMusic != null) {
                musics.add(new Music(dbMusic));
            }
        }
        return musics;
    }
    //endregion

    //region Get
    public static Music get(DaoSession daoSession, long musicId) {
        // Looks the row up by rowid; a missing row yields null.
        GDAOTop dbMusic = daoSession.getGDAOTopDao().loadByRowId(musicId);
        return (dbMusic != null)? new Music(dbMusic) : null;
    }
    //endregion

    //region Delete
    public static void delete(DaoSession daoSession, long musicId) {
        GDAOTopDao daoTop = daoSession.getGDAOTopDao();
        daoTop.deleteByKey(musicId);
    }
    //endregion

    //region Save
    public static void insertOrReplace(DaoSession daoSession, Music music) {
        // insertOrReplace overwrites any existing row with the same key.
        if(music.mDbTop != null) {
            GDAOTopDao daoTop = daoSession.getGDAOTopDao();
            daoTop.insertOrReplace(music.mDbTop);
        }
    }

    public boolean isTheSameMusic(Music iMusic) {
        if (iMusic == null) return false;
        String artist = getArtist();
        String title = getName();
        String iMusicArtist = iMusic.getArtist();
        String iMusicTitle = iMusic.getName();
        // This track's artist and name must both be non-null; if the other track's values are
        // null, equals simply returns false.
        return (artist != null && title != null && artist.equals(iMusicArtist) && title.equals(iMusicTitle));
    }
    //endregion
}
