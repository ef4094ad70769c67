/*
 * Handles a remote connection change. On connect it drops metadata events. When a playable exists
 * and playing should continue, it launches
 * MediaService2PresenterRemoteListenerOnConnectionChanged1_1 on NATIVE_PLAYER_DISPATCHER to read
 * the player and refresh the view.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MediaService2PresenterRemoteListenerOnConnectionChanged1(
    val listener: MediaService2Presenter.PresenterRemoteListener,
    private val isConnected: Boolean,
    private val continuePlaying: Boolean
) {
    fun invokeSuspend(scope: CoroutineScope) {
        // This is read before the unsubscribe, so the launch decision uses the playable present on
        // entry.
        val hasPlayable = listener.outer.currentPlayable != null
        if (isConnected) {
            listener.outer.unsubscribeMetadataEvents()
        }

        // isConnected only controls the unsubscribe, so the view refresh also runs on disconnect
        // when both of these hold.
        if (hasPlayable && continuePlaying) {
            scope.launch(NATIVE_PLAYER_DISPATCHER) {
                MediaService2PresenterRemoteListenerOnConnectionChanged1_1(
                    this@MediaService2PresenterRemoteListenerOnConnectionChanged1,
                ).invokeSuspend(this)
            }
        }
    }
}
