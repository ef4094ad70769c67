package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * What the presenter shows through the media service: the session's state and metadata, the
 * notification, and the messages to the user.
 */
interface MediaService2View {
    /**
     * State, playable, duration and metadata arrive together in one call; playable and metadata
     * may be null.
     */
    fun updateView(state: MediaServicePlayerState, playable: Playable?, duration: Long, metadata: MusicMetadata?)
    fun showGeolocationError()
    fun showNetworkReachability(reachable: Boolean)
    fun showAppRater()
}
