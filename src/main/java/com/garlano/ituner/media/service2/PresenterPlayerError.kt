/*
 * Handles a player error: the tag, error type and code go to the stream quality reporter first,
 * then the presenter tries the next stream, just as a finished radio does.
 */
package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineScope

internal class PresenterPlayerError(
        private val listener: MediaService2Presenter.PresenterPlayerListener,
        private val playerTag: String,
        private val errorType: Int,
        private val errorCode: Int
) {

    suspend fun run(scope: CoroutineScope) {
        with(listener.presenter) {
            streamQualityReporter.reportPlayerError(playerTag, errorType, errorCode)
            tryNextStream()
        }
    }
}
