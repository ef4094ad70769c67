/*
 * Reads and writes ad-related values in the app's default shared preferences, each under a key
 * taken from string resources. It stores a zapping click count, the personalized-ads consent flag,
 * two interstitial dismissal timestamps and a first-launch timestamp. Each access looks up its key
 * string again. Missing values fall back to 0, true or UNASSIGNED_TIMESTAMP. Writes go through the
 * core-ktx edit helper, which applies them asynchronously by default.
 */
package com.garlano.coreprovider.preferences

import android.content.Context

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.garlano.coreprovider.ads.R

class AdPreferencesUseCase(applicationContext: Context) {

    private val resources = applicationContext.resources
    private val settings = PreferenceManager.getDefaultSharedPreferences(applicationContext)

    var zappingClickCount: Int
        get() = settings?.getInt(resources.getString(R.string.pref_key_other_zapping_click_count), 0) ?: 0
        set(count) {
            settings?.edit {
                putInt(resources.getString(R.string.pref_key_other_zapping_click_count), count)
            }
        }

    /**
     * Defaults to true, so a user who never answered counts as consenting, and AdsConsentModule
     * then reports personalized ads as enabled.
     */
    fun hasUserConsentedPersonalizedAds(): Boolean {
        return settings?.getBoolean(resources.getString(R.string.pref_key_other_consent_personalized_ads), true) ?: true
    }

    fun setUserConsentedPersonalizedAds(value: Boolean) {
        settings?.edit {
            putBoolean(resources.getString(R.string.pref_key_other_consent_personalized_ads), value)
        }
    }

    /**
     * Reads UNASSIGNED_TIMESTAMP (-1) until first set, so callers can tell a never-written value
     * from a stored one, provided -1 itself is never stored.
     */
    var timestampForLastInterstitialDismissed: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_other_last_interstitial_dismissed), UNASSIGNED_TIMESTAMP) ?: UNASSIGNED_TIMESTAMP
        set(newTime) {
            settings?.edit {
                putLong(resources.getString(R.string.pref_key_other_last_interstitial_dismissed), newTime)
            }
        }

    var timestampForLastTimedInterstitialDismissed: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_other_last_timed_interstitial_dismissed), UNASSIGNED_TIMESTAMP) ?: UNASSIGNED_TIMESTAMP
        set(newTime) {
            settings?.edit {
                putLong(resources.getString(R.string.pref_key_other_last_timed_interstitial_dismissed), newTime)
            }
        }

    var firstLaunchTimestamp: Long
        get() = settings?.getLong(resources.getString(R.string.pref_key_first_launch_time), UNASSIGNED_TIMESTAMP) ?: UNASSIGNED_TIMESTAMP
        set(newTime) {
            settings?.edit {
                putLong(resources.getString(R.string.pref_key_first_launch_time), newTime)
            }
        }


    companion object {
        /**
         * Negative sentinel returned for timestamps never written.
         */
        const val UNASSIGNED_TIMESTAMP = -1L
    }
}
