/*
 * Holds the preference key for the time of the last CMP answer and a suspending helper built on
 * observePreload.
 */
package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal const val KEY_CMP_LAST_ANSWER_TIMESTAMP = "CMP_CONSENT_LAST_ANSWER_TIMESTAMP"

/**
 * Suspends until the [PreloadConsentListener] has called [PreloadConsentListener.onRequestStarted]
 */
suspend inline fun AdsConsent.waitForPreloadStarted() = suspendCancellableCoroutine<Unit> { cont ->
    observePreload(object : PreloadConsentListener {
        // Ignored: the coroutine resumes on the start notification, which observePreload also
        // posts for preloads that have already finished or failed.
        override fun onRequestFinished(
            prePreloadResult: Boolean,
            insideConsentRegion: Boolean,
            needsUserConsent: Boolean
        ) { }

        override fun onRequestStarted() {
            cont.resume(Unit)
        }
    })
}
