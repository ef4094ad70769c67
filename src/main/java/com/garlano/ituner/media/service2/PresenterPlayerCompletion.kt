/*
 * Handles the end of the current playable. It first reports a successful end; then a radio moves
 * on to its next stream, while any other playable advances to the next one found through the
 * database session. When there is nothing to continue with, the view is shown an ended state.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PresenterPlayerCompletion(private val listener: MediaService2Presenter.PresenterPlayerListener) {

    suspend fun run(scope: CoroutineScope) {
        with(listener.presenter) {
            if (currentPlayable != null) {
                streamQualityReporter.reportPlayableEndWithSuccess()

                when (currentPlayable) {
                    is Radio -> {
                        // Radios do not advance to another playable; tryNextStream is the same
                        // path a player error takes.
                        tryNextStream()
                    }
                    else -> {
                        val nextPlayable =
                            currentPlayable!!.getNextPlayable(
                                MyApplication.getInstance().daoSession
                            )
                        // With no next playable (the last of a list, or one no list linked),
                        // nothing new is prepared and the view is told as when nothing plays.
                        if (nextPlayable != null) prepareAndPlay(nextPlayable, null) else showEnded(scope)
                    }
                }
            } else {
                showEnded(scope)
            }
        }
    }

    /**
     * Duration is read on the native player dispatcher and awaited, then the view gets state 0 at
     * position 0 with the current playable still attached.
     */
    private suspend fun showEnded(scope: CoroutineScope) {
        with(listener.presenter) {
            val duration = withContext(NATIVE_PLAYER_DISPATCHER) {
                nativePlayer.duration
            }
            scope.launch(VIEW_DISPATCHER) {
                view.updateView(MediaServicePlayerState(0, 0), currentPlayable, duration, null)
            }
        }
    }
}
