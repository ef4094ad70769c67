package com.garlano.ituner.media.service2.dependencies.crashreporter

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashReporterImpl : CrashReporter {
    override fun setPlayable(playable: Playable?) {
        // Adds only a log line with the playable's text form to the next report; null logs as
        // "null".
        FirebaseCrashlytics.getInstance().log("playable: $playable")
    }

    override fun reportNonFatal(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
