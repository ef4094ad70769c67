/*
 * Pauses the native player when audio focus is lost and, if it was playing, records that in the
 * presenter so a later focus gain can resume it.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnFocusLost(private val onFocusChanged: MediaService2Presenter.OnFocusChanged) {

    fun run(scope: CoroutineScope) {
        with(onFocusChanged.presenter) {
            if (nativePlayer.isPlaying()) {
                scope.launch {
                    wasPlayingWhenFocusLost = true
                }
                nativePlayer.pause()
            }
        }
    }
}
