package com.garlano.ituner.media.service2

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * Smallest form (issue 12) of the media service, which the media issue writes: only the type the
 * alarm and the sleep timer name. Replaced by the media branch's MediaService2 when it is merged.
 */
class MediaService2 : MediaBrowserServiceCompat() {
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? = null

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }
}
