package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MapKeys
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio

object MediaMetadataUtils {

    /**
     * The id of the item the service's metadata describes (the object id and type that
     * MapCommon.toMetadata writes), or null for no metadata or another type.
     */
    @JvmStatic
    fun fromMetadataToId(metadata: MediaMetadataCompat?): MediaServiceMediaId? {
        // getLong gives 0 for a missing key, so only null metadata returns null here.
        val objectId = metadata?.getLong(MapKeys.BUNDLE_EXTRA_OBJECT_ID) ?: return null
        // Matched against the simple class name, so renaming Radio or PodcastEpisode changes which
        // metadata is recognised.
        return when (metadata.getString(MapKeys.BUNDLE_EXTRA_OBJECT_TYPE)) {
            Radio::class.java.simpleName -> MediaServiceMediaId.RadioId(objectId)
            PodcastEpisode::class.java.simpleName ->
                MediaServiceMediaId.PodcastEpisodeId(objectId, metadata.getLong(MapKeys.BUNDLE_EXTRA_PODCAST_ID))
            else -> null
        }
    }
}
