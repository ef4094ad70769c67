/*
 * Restarts the native player at once and reports success on the background dispatcher.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@RequiresMainThread
internal fun CoroutineScope.resumePlayer(presenter: MediaService2Presenter) {
    presenter.nativePlayer.play()
    launch(BACKGROUND_DISPATCHER) {
        presenter.onPlaySuccess()
    }
}
