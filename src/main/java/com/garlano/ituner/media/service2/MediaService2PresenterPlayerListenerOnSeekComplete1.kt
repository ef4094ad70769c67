/*
 * Refreshes the outer presenter's view after a seek with MediaServicePlayerState(2,
 * currentPosition), the current playable and the duration.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterPlayerListenerOnSeekComplete1(
    private val listener: MediaService2Presenter.PresenterPlayerListener,
    private val currentPosition: Long,
    private val duration: Long,
) {
    fun invokeSuspend() {
        // currentPosition and duration were fixed at construction, so the view gets those values
        // rather than fresh player readings.
        listener.outer.view.updateView(
            MediaServicePlayerState(2, currentPosition),
            listener.outer.currentPlayable,
            duration,
            null,
        )
    }
}
