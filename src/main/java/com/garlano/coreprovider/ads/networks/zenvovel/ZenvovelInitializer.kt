package com.garlano.coreprovider.ads.networks.zenvovel

import android.content.Context
import android.util.Log

import com.garlano.coreprovider.ads.R
import com.zenvovel.ads.ZenvovelSdk
import com.zenvovel.ads.consent.ConsentManager

/**
 * ### Initializer for Zenvovel SDK
 * This initializer is convenient to be placed in Application object, for example:
 * ``` kotlin
 * class MyApplication: Application() {
 *    override fun onCreate() {
 *        super.onCreate()
 *        ZenvovelInitializer(this)
 *    }
 * }
 * ```
 */
class ZenvovelInitializer(private val applicationContext: Context) {

    init {
        val zenvovelAssetKey = applicationContext.resources.getString(R.string.zenvovel_asset_key)
        // A blank asset key skips initialization entirely, letting builds without Zenvovel leave
        // the resource empty.
        if (zenvovelAssetKey.isNotBlank()) {
            // Initialization completes asynchronously; the callback only logs success.
            ZenvovelSdk.initialize(applicationContext, zenvovelAssetKey) {
                Log.d(TAG, "ZenvovelSdk initialized")
            }
        }
    }

    /**
     * Consent is stored through ConsentManager independently of whether the SDK was initialized.
     */
    fun updateGdprConsent(consent: Boolean) {
        ConsentManager.set(applicationContext, consent)
    }

    private companion object {
        val TAG = ZenvovelInitializer::class.java.simpleName
    }
}
