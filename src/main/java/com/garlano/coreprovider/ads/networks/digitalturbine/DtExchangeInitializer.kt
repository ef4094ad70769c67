/*
 * Forwards video muting, teardown and consent settings to the Inneractive ad manager, taking
 * consent either from a TCF answer with its string or from a single legacy flag.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DtExchangeInitializer {
    fun init() {
        InneractiveAdManager.setMuteVideo(true)
    }

    fun destroy() {
        InneractiveAdManager.destroy()
    }

    fun updateGdprConsent(consented: Boolean, cmpConsentString: String) {
        if (consented) {
            InneractiveAdManager.setGdprConsent(true)
            InneractiveAdManager.setGdprConsentString(cmpConsentString)
        } else {
            // A refusal clears the stored consent data instead of setting consent to false.
            InneractiveAdManager.clearGdprConsentData()
        }
    }

    fun updateLegacyConsent(consentedPersonalized: Boolean) {
        InneractiveAdManager.setGdprConsent(consentedPersonalized)
    }
}
