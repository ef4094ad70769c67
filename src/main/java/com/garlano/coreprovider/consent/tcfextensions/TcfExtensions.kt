/*
 * Turns a Google Additional Consent string into a version-specific consent reader. The string is
 * split on '~', the first element picks the V1 or V2 decoder, and the later elements carry their
 * provider lists; any parsing failure yields a reader that answers false for every provider.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentNoop
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV1
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

object TcfExtensions {
    fun decodeGoogleAdditionalConsent(acString: String): TcfGoogleAdditionalConsent {
        return runCatching {
            val elements = acString.split('~')
            // Example: "2~1.35~dv.9" splits into ["2", "1.35", "dv.9"], so V2 receives consented
            // "1.35" and disclosed "dv.9".
            when (val version = elements[0]) {
                "1" -> TcfGoogleAdditionalConsentV1.decode(acProviders = elements[1])
                "2" -> TcfGoogleAdditionalConsentV2.decode(
                    acProviders = elements[1],
                    disclosedAcProviders = elements[2],
                )
                else -> throw RuntimeException(
                    "Unrecognized version $version for Google Additional Consent Mode",
                )
            }
        }.getOrElse { e ->
            Timber.d(e, "Error parsing Additional Consent data")
            // A missing element (IndexOutOfBoundsException) or an unknown version both land here,
            // are logged and recorded, then replaced by the no-op reader.
            FirebaseCrashlytics.getInstance().recordException(e)
            TcfGoogleAdditionalConsentNoop
        }
    }
}
