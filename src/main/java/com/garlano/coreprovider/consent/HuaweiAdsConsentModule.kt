/*
 * Keeps two ad consent stores in step for the base consent module. On accept or reject, it writes
 * the same personalized or non-personalized status to both the AdMob and the Huawei consent
 * objects. Construction also starts an AdMob consent info update for the single given publisher
 * id, and only logs the result. EEA status is read from AdMob's request location check.
 */
package com.garlano.coreprovider.consent

import android.content.Context
import android.util.Log

import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.huawei.hms.ads.consent.inter.Consent

private val TAG = HuaweiAdsConsentModule::class.java.simpleName

internal class HuaweiAdsConsentModule(context: Context, admobPublisherId: String) : AdsConsentModule(context) {

    private val admobConsent: ConsentInformation = ConsentInformation.getInstance(context)
    private val huaweiConsent: Consent = Consent.getInstance(context)

    init {
        val publisherIds = arrayOf(admobPublisherId)
        admobConsent.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                Log.d(TAG, "Updated ConsentInfo")
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Log.e(TAG, "Failed to update ConsentInfo: $errorDescription")
            }
        })
    }

    /**
     * True when the request location is in the EEA or unknown, so a location that is not yet
     * resolved counts as inside.
     */
    override val isUserInsideEea: Boolean
        get() = admobConsent.isRequestLocationInEeaOrUnknown

    override fun onConsentAccepted() {
        admobConsent.setConsentStatus(ConsentStatus.PERSONALIZED)
        huaweiConsent.setConsentStatus(com.huawei.hms.ads.consent.constant.ConsentStatus.PERSONALIZED)
    }

    override fun onConsentRejected() {
        admobConsent.setConsentStatus(ConsentStatus.NON_PERSONALIZED)
        huaweiConsent.setConsentStatus(com.huawei.hms.ads.consent.constant.ConsentStatus.NON_PERSONALIZED)
    }
}
