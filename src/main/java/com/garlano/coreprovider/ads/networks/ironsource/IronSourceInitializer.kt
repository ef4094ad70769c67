/*
 * Gates IronSource lifecycle and consent calls on the app key given to init: until a non-blank key
 * is stored, pause, resume and both consent updates do nothing. Pause and resume also skip
 * ControllerActivity instances. GDPR consent is read from the Google additional-consent entry for
 * a single provider id.
 */
package com.garlano.coreprovider.ads.networks.ironsource

import android.app.Activity
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.ControllerActivity

object IronSourceInitializer {
    private var appKey: String? = null

    @JvmStatic
    fun init(appKey: String?) {
        this.appKey = appKey
    }

    private val isConfigured get() = !appKey.isNullOrBlank()

    private fun isActivityFromIronSource(activity: Activity) = activity is ControllerActivity

    @JvmStatic
    fun pause(activity: Activity) {
        if (!isConfigured || isActivityFromIronSource(activity)) return
        IronSource.onPause(activity)
    }

    @JvmStatic
    fun resume(activity: Activity) {
        if (!isConfigured || isActivityFromIronSource(activity)) return
        IronSource.onResume(activity)
    }

    @JvmStatic
    fun updateGdprConsent(cmpAdditionalConsent: TcfGoogleAdditionalConsent) {
        if (isConfigured) {
            IronSource.setConsent(cmpAdditionalConsent.hasUserConsented(GOOGLE_AC_PROVIDER_ID))
        }
    }

    fun updateLegacyConsent(consentedPersonalized: Boolean) {
        if (isConfigured) {
            IronSource.setConsent(consentedPersonalized)
        }
    }

    /**
     * Provider id whose entry in the decoded additional consent decides the value passed to
     * IronSource.setConsent.
     */
    private const val GOOGLE_AC_PROVIDER_ID = "2878"
}
