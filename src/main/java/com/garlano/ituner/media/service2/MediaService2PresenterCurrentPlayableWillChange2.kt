/*
 * When the player was playing, this reports the ending playable as successful, sends an app song
 * event built from the last received metadata, and then stops metadata events.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterCurrentPlayableWillChange2(
    private val presenter: MediaService2Presenter,
    private val playerWasPlaying: Boolean,
) {
    fun invokeSuspend() {
        if (playerWasPlaying) {
            presenter.streamQualityReporter.reportPlayableEndWithSuccess()
            presenter.sendAppSongEvent(presenter.lastReceivedMetadata, true)
            presenter.unsubscribeMetadataEvents()
        }
    }
}
