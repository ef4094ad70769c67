/*
 * Starts playback of the current playable once geolocation allows it, loading a stream afresh or
 * resuming the already loaded one.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.application.AppSettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@RequiresMainThread
internal suspend fun CoroutineScope.playStream(presenter: MediaService2Presenter) {
    if (!AppSettingsManager.getInstance().isGeolocationPermited(presenter.currentPlayable)) {
        presenter.showGeolocationError()
        return
    }
    if (presenter.currentPlayable == null) {
        return
    }

    presenter.runPreStreamTasks()
    // A null stream means nothing is loaded, as after stop, so the URLs are prepared again;
    // otherwise the player just resumes.
    if (presenter.lastLoadedStream == null) {
        launch(VIEW_DISPATCHER) { showStreamLoading(presenter) }
        presenter.streamSelector.prepare(presenter.currentPlayable!!.urls)
        presenter.tryNextStream()
    } else {
        presenter.resumePlayer()
    }
}
