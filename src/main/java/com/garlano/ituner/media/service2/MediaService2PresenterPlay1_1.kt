/*
 * Pushes MediaServicePlayerState(1, 0L) to the presenter's view, along with the current playable,
 * a zero duration and null as the last argument.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterPlay1_1(
    private val parent: MediaService2PresenterPlay1,
) {
    fun invokeSuspend() {
        parent.presenter.view.updateView(
            MediaServicePlayerState(1, 0L),
            parent.presenter.currentPlayable,
            0L,
            null,
        )
    }
}
