package com.garlano.coreprovider.consent

import android.content.Context

import com.garlano.coreprovider.preferences.AdPreferencesUseCase

abstract class AdsConsentModule(context: Context) {

    val adPreferencesUseCase = AdPreferencesUseCase(context)
    private var consentListeners = mutableListOf<AdsConsentListener>()

    /**
     * Use this to know if personalized ads are disabled and so, you can
     * disable the banner extraOptions on the application.
     *
     * @return true if user is inside the EEA and has not consented personalized ads
     */
    fun arePersonalizedAdsDisabled(): Boolean {
        // Outside the EEA, or with consent stored, personalized ads stay enabled. The stored value
        // defaults to true when nothing was saved.
        return isUserInsideEea && !hasUserConsentedPersonalizedAds()
    }

    abstract val isUserInsideEea: Boolean
    abstract fun onConsentAccepted()
    abstract fun onConsentRejected()

    /**
     * Retrieves from local storage whether the user has consented to allow personalized ads.
     *
     * @return true if the user has consented to allow personalized ads.
     */
    fun hasUserConsentedPersonalizedAds(): Boolean {
        return adPreferencesUseCase.hasUserConsentedPersonalizedAds()
    }

    /**
     * Use this to set the consent when the user have in European territory and the user has accepted
     * the extraOptions shown on the dialog to consent for Personalized Ads.
     */
    fun consentAccepted() {
        // The subclass hook runs before the preference is written, and listeners are notified
        // last. So listeners can read the stored value and it will already be updated.
        onConsentAccepted()
        adPreferencesUseCase.setUserConsentedPersonalizedAds(true)
        consentListeners.forEach { it.onConsentAccepted() }
    }

    /**
     * Use this to set the consent when the user have in European territory and the user has rejected
     * the extraOptions shown on the dialog to consent for Personalized Ads.
     */
    fun consentRejected() {
        onConsentRejected()
        adPreferencesUseCase.setUserConsentedPersonalizedAds(false)
        consentListeners.forEach { it.onConsentRejected() }
    }

    fun addListener(listener: AdsConsentListener) {
        // Duplicates are skipped, so each listener is notified at most once per event.
        if (!consentListeners.contains(listener)) {
            consentListeners.add(listener)
        }
    }

    fun removeListener(listener: AdsConsentListener) {
        consentListeners.remove(listener)
    }

    /**
     * Nothing is written to preferences here. The stored consent keeps its previous value, which
     * defaults to true.
     */
    fun consentAcceptedOutsideEEA() {
        onConsentAccepted()
        consentListeners.forEach { it.onConsentAccepted() }
    }
}
