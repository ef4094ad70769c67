/*
 * After the player is prepared, this signals play success only when isPlaying is true. In every
 * case it then reports the wrapper as prepared.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterPlayerListenerOnPrepared1(
    private val listener: MediaService2Presenter.PresenterPlayerListener,
    private val isPlaying: Boolean,
) {
    fun invokeSuspend() {
        if (isPlaying) {
            listener.outer.onPlaySuccess()
        }
        listener.outer.streamQualityReporter.reportWrapperPrepared()
    }
}
