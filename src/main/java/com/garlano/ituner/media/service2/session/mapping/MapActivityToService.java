package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

public class MapActivityToService {

    /**
     * Sentinel for an unknown length; toDuration also uses -1 when metadata is null.
     */
    public static final long OBJECT_DURATION_UNKNOWN = -1;

    /**
     * Maps {@link Playable} to the closest Bundle possible with the additional given values
     */
    public static Bundle toCommandBundle(Context context, Playable playable, String statisticsOpenSource) {
        // the duration is not known here, so it is marked as unknown
        MediaMetadataCompat mediaMetadataCompat = MapCommon.toMetadata(context, playable, OBJECT_DURATION_UNKNOWN, null);

        // The statistics source rides in the same bundle as the metadata keys, so
        // MapCommon.toPlayable can read this bundle back directly.
        Bundle bundle = mediaMetadataCompat.getBundle();
        bundle.putString(MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE, statisticsOpenSource);
        return bundle;
    }

    public static Playable toPlayable(Bundle extras, DaoSession daoSession) {
        return MapCommon.toPlayable(extras, daoSession);
    }

    /**
     * Returns null when the key was never put.
     */
    public static String toStatisticsOpenSource(Bundle bundle) {
        return bundle.containsKey(MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE) ? bundle.getString(MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE) : null;
    }


}
