/*
 * Pushes MediaServicePlayerState(1, currentPosition), the current playable and the passed-in
 * duration to the view, reaching the presenter through two parent links.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterRemoteListenerOnConnectionChanged1_1_1(
    private val parent: MediaService2PresenterRemoteListenerOnConnectionChanged1_1,
    private val currentPosition: Long,
    private val currentDuration: Long,
) {
    fun invokeSuspend() {
        // currentPlayable is read again here, at update time, not reused from the first step's
        // check.
        parent.parent.listener.outer.view.updateView(
            MediaServicePlayerState(1, currentPosition),
            parent.parent.listener.outer.currentPlayable,
            currentDuration,
            null,
        )
    }
}
