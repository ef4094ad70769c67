package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

public class MapServiceToActivity {

    /**
     * Maps Service {@link MediaMetadataCompat} to {@link Playable}.
     * @param daoSession to load object.
     */
    public static Playable toPlayable(MediaMetadataCompat metadataCompat, DaoSession daoSession) {
        // A null metadata gives null without touching the database.
        return metadataCompat != null ? MapCommon.toPlayable(metadataCompat.getBundle(), daoSession) : null;
    }

    /**
     * Maps {@link Playable} data to the correspondent {@link MediaMetadataCompat}.
     */
    public static MediaMetadataCompat toMetadata(Context context, Playable playable, long duration, MusicMetadata musicMetadata) {
        return MapCommon.toMetadata(context, playable, duration, musicMetadata);
    }

    /**
     * Maps the {@link MediaMetadataCompat} duration. If null, default {@code -1} is returned.
     */
    public static long toDuration(MediaMetadataCompat metadata) {
        // For non-podcast metadata the duration key is absent, so the result is the getLong
        // default rather than -1.
        return metadata == null ? -1 : metadata.getLong(MapKeys.BUNDLE_EXTRA_OBJECT_DURATION);
    }

    /**
     * Maps the {@link MediaMetadataCompat} to its correspondent {@link MusicMetadata}. If null {@code null} is returned.
     */
    public static MusicMetadata toMusicMetadata(MediaMetadataCompat metadata) {
        // Each field is null when its key was not written, as for metadata built without music
        // info.
        return metadata == null ? null :
                new MusicMetadata(metadata.getString(MapKeys.BUNDLE_EXTRA_MUSIC_ARTIST),
                        metadata.getString(MapKeys.BUNDLE_EXTRA_MUSIC_SONG),
                        metadata.getString(MapKeys.BUNDLE_EXTRA_MUSIC_ALBUM_COVER),
                        metadata.getString(MapKeys.BUNDLE_EXTRA_MUSIC_RAW_METADATA));
    }

}
