/*
 * Reports a play or pause change to the view. Position and duration are read from the native
 * player before launching, so the view, updated on the view dispatcher, gets values from the
 * moment of the change.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PresenterPlayPauseChanged(
        private val listener: MediaService2Presenter.PresenterPlayerListener,
        private val isPlaying: Boolean
) {

    fun run(scope: CoroutineScope) {
        with(listener.presenter) {
            val currentPosition = nativePlayer.currentPosition
            val duration = nativePlayer.duration
            scope.launch(VIEW_DISPATCHER) {
                val state = if (isPlaying) {
                    2
                } else {
                    3
                }
                view.updateView(MediaServicePlayerState(state, currentPosition), currentPlayable, duration, null)
            }
        }
    }
}
