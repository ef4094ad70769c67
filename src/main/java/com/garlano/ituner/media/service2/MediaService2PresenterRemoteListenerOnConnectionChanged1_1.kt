/*
 * Reads the native player's position and duration on the dispatcher it was launched on. It then
 * launches MediaService2PresenterRemoteListenerOnConnectionChanged1_1_1 on VIEW_DISPATCHER with
 * both values to update the view.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MediaService2PresenterRemoteListenerOnConnectionChanged1_1(
    val parent: MediaService2PresenterRemoteListenerOnConnectionChanged1,
) {
    fun invokeSuspend(scope: CoroutineScope) {
        val currentPosition = parent.listener.outer.nativePlayer.currentPosition
        val currentDuration = parent.listener.outer.nativePlayer.duration

        // Both readings are passed in as arguments, so the view step never reads nativePlayer
        // itself.
        scope.launch(VIEW_DISPATCHER) {
            MediaService2PresenterRemoteListenerOnConnectionChanged1_1_1(
                this@MediaService2PresenterRemoteListenerOnConnectionChanged1_1,
                currentPosition,
                currentDuration,
            ).invokeSuspend()
        }
    }
}
