// Stand-in for the Zenvovel SDK's consent manager (not in the tree): keeps the user's answer and
// sends it with the SDK's consent submit API (consent.submit), as the app's ZenvovelInitializer
// hands it on.
package com.zenvovel.ads.consent

import android.content.Context
import com.zenvovel.ads.ZenvovelLog
import com.zenvovel.ads.config.AppSettings
import com.zenvovel.ads.consent.submit.ConsentSubmitApiHolder
import com.zenvovel.ads.consent.submit.ConsentSubmitRequest
import com.zenvovel.ads.identifier.AdvertisingIdLoader
import com.zenvovel.ads.storage.preferences.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Date

class Consent(val isGranted: Boolean, val date: Date)

object ConsentManager {
    private const val KEY_GRANTED = "consentGranted"
    private const val KEY_DATE = "consentDate"

    @JvmStatic
    fun set(context: Context, granted: Boolean) {
        val consent = Consent(granted, Date())
        AppPreferences.edit(context) {
            putBoolean(KEY_GRANTED, granted)
            putLong(KEY_DATE, consent.date.time)
        }
        val assetKey = AppSettings.getAssetKey(context) ?: return
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val udid = AdvertisingIdLoader.getAdvertisingId(context)
                ConsentSubmitApiHolder.api.submitConsent(ConsentSubmitRequest.create(assetKey, udid, consent))
            } catch (e: Throwable) {
                ZenvovelLog.e("Consent submit failed", e)
            }
        }
    }

    /** null while the user has not answered */
    @JvmStatic
    fun isGranted(context: Context): Boolean? = AppPreferences.get(context).let {
        if (it.contains(KEY_GRANTED)) it.getBoolean(KEY_GRANTED, false) else null
    }

    @JvmStatic
    fun canCollectData(context: Context) = isGranted(context) == true
}
