package com.garlano.coreprovider.ads.networks.inmobi

import android.util.Log

import com.garlano.coreprovider.consent.AdsConsentModule
import com.inmobi.sdk.InMobiSdk

import org.json.JSONException
import org.json.JSONObject

private val TAG = InMobiGdprManager::class.java.simpleName

/**
 * Manages GDPR consent for InMobi Ads SDK
 *
 * Usage: Create an instance just after SDK initialization
 *
 * Android code example:
 *
 * ``` kotlin
 * InMobiGdprManager(adsConsentModule)
 * ```
 *
 * Kotlin code example:
 *
 * ``` kotlin
 * InMobiGdprManager(adsConsentModule)
 * ```
 *
 * Java code example:
 *
 * ``` java
 * InMobiGdprManager(adsConsentModule);
 * ```
 */
class InMobiGdprManager(private val adsConsentModule: AdsConsentModule) {

    init {
        // Users outside the EEA count as consenting; inside it, consent comes from the stored
        // personalized-ads choice.
        val gdprConsent = !isInGdprRegion() || adsConsentModule.hasUserConsentedPersonalizedAds()
        updateSdkConsent(gdprConsent)
    }

    private fun isInGdprRegion() = adsConsentModule.isUserInsideEea

    private fun updateSdkConsent(gdprConsent: Boolean) {

        val extras = JSONObject()

        try {

            if (gdprConsent)
                extras.put("gdpr_consent_available", true)
            else
                extras.put("gdpr_consent_available", false)

            // Region flag is read afresh on every call, so accept/reject only change the consent
            // flag, not "gdpr".
            extras.put("gdpr", if (isInGdprRegion()) "1" else "0")

        } catch (e: JSONException) {
            Log.e(TAG, "Error while changing consent", e)
        }

        // Called even if building extras failed, passing whatever keys were already put.
        InMobiSdk.updateGDPRConsent(extras)

    }

    /**
     * Explicit user choices override the region-based default computed at construction.
     */
    fun updateConsentAccepted() = updateSdkConsent(true)

    fun updateConsentRejected() = updateSdkConsent(false)

}
