package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@RequiresMainThread
internal fun CoroutineScope.sendMetadataToView(presenter: MediaService2Presenter, metadata: MusicMetadata?) {
    // Pausing or stopping dropped the metadata subscription (and the last song) since this song
    // came: shown now, it would show the player playing again.
    if (presenter.lastReceivedMetadata == null) return
    // Position and duration are read here before switching to the view dispatcher.
    val currentPosition = presenter.nativePlayer.currentPosition
    val duration = presenter.nativePlayer.duration
    launch(VIEW_DISPATCHER) {
        presenter.view.updateView(
            MediaServicePlayerState(2, currentPosition),
            presenter.currentPlayable,
            duration,
            metadata
        )
    }
}
