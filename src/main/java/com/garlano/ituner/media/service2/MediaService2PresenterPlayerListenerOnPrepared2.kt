/*
 * Asks the outer presenter's view to show the app rater and does nothing else.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterPlayerListenerOnPrepared2(
    private val listener: MediaService2Presenter.PresenterPlayerListener,
) {
    fun invokeSuspend() {
        listener.outer.view.showAppRater()
    }
}
