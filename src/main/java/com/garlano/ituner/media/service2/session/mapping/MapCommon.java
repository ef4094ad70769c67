/*
 * Converts a Playable to a MediaMetadataCompat and reloads it from the stored extras. toMetadata
 * writes the object id and simple class name under MapKeys, plus podcast id and duration for
 * episodes, optional music fields, and the title, artist and art URI. toPlayable reads the id and
 * type back and passes them to loadPlayableFromDao. That method picks the source by type name: the
 * DAO session for radios, the podcasts repository for episodes. The type is matched by
 * getSimpleName, so renaming Radio or PodcastEpisode breaks reading of metadata built before.
 */
package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

public class MapCommon {

    /**
     * objectTypeStr must be non-null. Any type other than Radio or PodcastEpisode yields null.
     */
    public static Playable loadPlayableFromDao(long objectId, String objectTypeStr, Bundle extras, DaoSession daoSession) {
        Playable playable = null;
        if (objectTypeStr.equals(Radio.class.getSimpleName())) {
            playable = Radio.get(daoSession, objectId);
        } else if (objectTypeStr.equals(PodcastEpisode.class.getSimpleName())) {
            // An episode needs its podcast id from the extras, so without extras it cannot be
            // found.
            if (extras == null) return null;
            // A missing key reads as 0.
            long podcastId = extras.getLong(MapKeys.BUNDLE_EXTRA_PODCAST_ID);
            playable = PodcastsRepository.getInstance().getLocalEpisode(objectId, podcastId);
        }
        return playable;
    }

    public static MediaMetadataCompat toMetadata(Context context, Playable playable, long objectDuration, MusicMetadata musicMetadata) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        builder.putLong(MapKeys.BUNDLE_EXTRA_OBJECT_ID, playable.getObjectId());
        builder.putString(MapKeys.BUNDLE_EXTRA_OBJECT_TYPE, playable.getClass().getSimpleName());

        boolean isPodcast = playable instanceof PodcastEpisode;
        if (isPodcast) {
            builder.putLong(MapKeys.BUNDLE_EXTRA_PODCAST_ID, ((PodcastEpisode) playable).getPodcastId());
            // Duration is written only for episodes; radios carry no duration key.
            builder.putLong(MapKeys.BUNDLE_EXTRA_OBJECT_DURATION, objectDuration);
        }

        // With no music metadata the music keys are left out entirely.
        if (musicMetadata != null) {
            builder.putString(MapKeys.BUNDLE_EXTRA_MUSIC_ARTIST, musicMetadata.getArtist());
            builder.putString(MapKeys.BUNDLE_EXTRA_MUSIC_SONG, musicMetadata.getSong());
            builder.putString(MapKeys.BUNDLE_EXTRA_MUSIC_ALBUM_COVER, musicMetadata.getAlbumCoverUrl());
            builder.putString(MapKeys.BUNDLE_EXTRA_MUSIC_RAW_METADATA, musicMetadata.getRawMetadata());
        }

        builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, playable.getTitle(context));

        if (playable instanceof PodcastEpisode) {
            PodcastEpisode ep = (PodcastEpisode) playable;
            Podcast podcast = PodcastsRepository.getInstance().getLocalPodcast(ep.getPodcastId());
            // An episode whose podcast is not stored locally gets an empty artist, not null.
            builder.putText(MediaMetadataCompat.METADATA_KEY_ARTIST, podcast != null ? podcast.getName() : "");
        }

        builder.putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playable.getImageURL(true));

        return builder.build();
    }

    public static Playable toPlayable(Bundle extras, DaoSession daoSession) {
        long objectId = extras.getLong(MapKeys.BUNDLE_EXTRA_OBJECT_ID);
        String objectTypeStr = extras.getString(MapKeys.BUNDLE_EXTRA_OBJECT_TYPE);
        // A missing id would just read as 0, so only a missing type stops the lookup.
        if (objectTypeStr == null) return null;
        return MapCommon.loadPlayableFromDao(objectId, objectTypeStr, extras, daoSession);
    }


}
