/*
 * Stores a single personalized-ads consent flag in the app's package-named SharedPreferences file,
 * and treats a missing value as consent.
 */
package com.garlano.coreprovider.preferences

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit

class LegacyAdPreferencesUseCase(
    application: Application,
) {
    /**
     * Legacy preferences are stored in the default SharedPreferences
     */
    private val settings: SharedPreferences? =
        application.getSharedPreferences(
            application.packageName + "_preferences",
            0,
        )

    private val consentKey = "pref_other_consent_personalized_ads"

    fun legacyHasConsentedPersonalizedAds(): Boolean {
        // Returns true both when the key was never written and when settings is null.
        return settings?.getBoolean(consentKey, true) ?: true
    }

    fun setLegacyConsentedPersonalizedAds(consented: Boolean) {
        settings?.edit {
            putBoolean(consentKey, consented)
        }
    }

    /**
     * Lets callers tell a stored false apart from the defaulted true returned above.
     */
    fun userDataExists(): Boolean {
        return settings?.contains(consentKey) ?: false
    }
}
