/*
 * Builds a JSON consent object and passes it to InMobiSdk.updateGDPRConsent. init and
 * updateGdprConsent share one builder that takes the TCF answer and consent string.
 * updateLegacyConsent fills the same keys from the legacy personalized-ads flag and from whether
 * consent is required.
 */
package com.garlano.coreprovider.ads.networks.inmobi

import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object InMobiInitializer {
    private fun updateSdkConsent(consented: Boolean, cmpConsentString: String) {
        val gdprConsent = JSONObject()
        // The applies flag mirrors the consent answer, so a refusal sends "0" and no IAB string or
        // availability flag.
        // inmobi-ads 7.2.7 has no constants for the "gdpr" and "gdpr_consent" keys.
        gdprConsent.put("gdpr", if (consented) "1" else "0")
        if (consented) {
            gdprConsent.put("gdpr_consent", cmpConsentString)
            gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
        }
        InMobiSdk.updateGDPRConsent(gdprConsent)
    }

    fun init(consented: Boolean, cmpConsentString: String) {
        updateSdkConsent(consented, cmpConsentString)
    }

    fun updateGdprConsent(consented: Boolean, cmpConsentString: String) {
        updateSdkConsent(consented, cmpConsentString)
    }

    /**
     * Here the availability flag follows consentRequired, not the answer: for example
     * required=true with personalized=false sends available=true and gdpr "0".
     */
    fun updateLegacyConsent(consentedPersonalized: Boolean, consentRequired: Boolean) {
        val gdprConsent = JSONObject()
        try {
            if (consentRequired) {
                gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
            } else {
                gdprConsent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
            }
            gdprConsent.put("gdpr", if (consentedPersonalized) "1" else "0")
        } catch (e: JSONException) {
            Timber.e("Error while changing consent", e)
        }
        InMobiSdk.updateGDPRConsent(gdprConsent)
    }
}
