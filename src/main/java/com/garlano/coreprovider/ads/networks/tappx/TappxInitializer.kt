package com.garlano.coreprovider.ads.networks.tappx

import android.content.Context

import com.tappx.sdk.android.Tappx

/**
 * ### Initializer for Tappx
 *
 * Passes GDPR consent to Tappx:
 *
 * ``` kotlin
 * // Accept
 * TappxInitializer.grantAdsConsent(myContext)
 *
 * // Deny
 * TappxInitializer.denyAdsConsent(myContext)
 * ```
 */
object TappxInitializer {

    /**
     * Both calls only record the user's choice with Tappx; each can be called repeatedly to switch
     * consent.
     */
    fun grantAdsConsent(applicationContext: Context) {
        Tappx.getPrivacyManager(applicationContext).grantPersonalInfoConsent()
    }

    fun denyAdsConsent(applicationContext: Context) {
        Tappx.getPrivacyManager(applicationContext).denyPersonalInfoConsent()
    }

}
