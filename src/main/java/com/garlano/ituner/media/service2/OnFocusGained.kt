/*
 * Resumes playback when audio focus returns, but only if the presenter flagged that it was playing
 * when focus was lost; the flag is cleared either way.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OnFocusGained(private val onFocusChanged: MediaService2Presenter.OnFocusChanged) {

    fun run(scope: CoroutineScope) {
        with(onFocusChanged.presenter) {
            if (wasPlayingWhenFocusLost) {
                scope.launch(NATIVE_PLAYER_DISPATCHER) {
                    nativePlayer.play()
                }
            }
            wasPlayingWhenFocusLost = false
        }
    }
}
