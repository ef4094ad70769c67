/*
 * Stores whether the app was bought as one boolean preference. isAppPurchased reads it and
 * defaults to false, purchasedInApp sets it, and purchaseVerificationFailed clears it on every
 * manufacturer but one.
 */
package com.garlano.ituner.appunlock

import android.content.Context
import android.os.Build

import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R

import java.util.Locale

class AppUnlockRepositoryImpl(private val context: Context) : AppUnlockRepository {

    override fun isAppPurchased(): Boolean {
        return Preferences.getBooleanSetting(R.string.pref_key_other_did_buy_inapp, false)
    }

    override fun purchasedInApp() {
        Preferences.setBooleanSetting(R.string.pref_key_other_did_buy_inapp, true)
    }

    override fun purchaseVerificationFailed() {
        // Huawei devices keep the purchase flag even when verification fails
        if(Build.MANUFACTURER.lowercase(Locale.ENGLISH) == "huawei") {
            return
        }
        Preferences.setBooleanSetting(R.string.pref_key_other_did_buy_inapp, false)
    }
}
