package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.Playable

/**
 * Non-fatal errors and the playable they happened with, for the crash reports.
 */
interface CrashReporter {
    fun setPlayable(playable: Playable?)
    /**
     * Records the throwable for the crash reports without ending the app.
     */
    fun reportNonFatal(throwable: Throwable)
}
