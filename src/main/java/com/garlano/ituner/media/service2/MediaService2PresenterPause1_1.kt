/*
 * Pauses the native player, reached through the parent's presenter. It runs inside
 * MediaService2PresenterPause1's launch.
 */
package com.garlano.ituner.media.service2

class MediaService2PresenterPause1_1(
    private val parent: MediaService2PresenterPause1,
) {
    fun invokeSuspend() {
        parent.presenter.nativePlayer.pause()
    }
}
