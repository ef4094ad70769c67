/*
 * Stops playback, then resets the native player and clears the view's position, duration and
 * metadata.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@RequiresMainThread
internal fun CoroutineScope.stop(presenter: MediaService2Presenter) {
    presenter.runPostStreamTasks(true)
    presenter.unsubscribeMetadataEvents()
    // Clearing this makes the next playStream prepare URLs afresh instead of resuming.
    presenter.lastLoadedStream = null

    launch(NATIVE_PLAYER_DISPATCHER) {
        presenter.nativePlayer.reset()
    }

    launch(VIEW_DISPATCHER) {
        presenter.view.updateView(
            MediaServicePlayerState(4, 0), presenter.currentPlayable, 0, null)
    }
}
