/*
 * Runs post-stream tasks and drops metadata events on the calling coroutine. It then launches the
 * native player's pause on NATIVE_PLAYER_DISPATCHER through MediaService2PresenterPause1_1.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MediaService2PresenterPause1(
    val presenter: MediaService2Presenter,
) {
    fun invokeSuspend(scope: CoroutineScope) {
        presenter.runPostStreamTasks(true)
        presenter.unsubscribeMetadataEvents()

        scope.launch(NATIVE_PLAYER_DISPATCHER) {
            MediaService2PresenterPause1_1(this@MediaService2PresenterPause1).invokeSuspend()
        }
    }
}
