// Stand-in for the Zenvovel SDK's interstitial ad (not in the tree; the ad service is not
// rebuilt): loads a placeholder image ad and shows it in the SDK's InterstitialActivity, whose
// clicks and dismissal come back through InterstitialBroadcastReceiver.
package com.zenvovel.ads.interstitial

import android.content.Context
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdFormat
import com.zenvovel.ads.AdResponse

class InterstitialAd(context: Context, private val adUnitId: String) {
    interface Listener {
        fun onInterstitialClicked(ad: InterstitialAd)
        fun onInterstitialDismissed(ad: InterstitialAd)
        fun onInterstitialFailed(ad: InterstitialAd, error: AdError)
        fun onInterstitialLoaded(ad: InterstitialAd)
        fun onInterstitialShown(ad: InterstitialAd)
    }

    private val context = context.applicationContext
    private val identifier = System.nanoTime()
    private var listener: Listener? = null
    private var response: AdResponse? = null
    private var receiver: InterstitialBroadcastReceiver? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadAd() {
        if (adUnitId.isEmpty()) {
            listener?.onInterstitialFailed(this, AdError.INVALID_PARAMS)
            return
        }
        response = AdResponse().apply {
            format = AdFormat.IMAGE
            imageUrl = "placeholder"
        }
        listener?.onInterstitialLoaded(this)
    }

    fun showAd() {
        val response = response ?: return
        receiver = InterstitialBroadcastReceiver(this, identifier).also { it.register(context) }
        InterstitialActivity.startActivity(context, response, identifier)
        listener?.onInterstitialShown(this)
    }

    fun destroy() {
        unregister()
        listener = null
    }

    fun onInterstitialClicked() {
        listener?.onInterstitialClicked(this)
    }

    fun onInterstitialDismissed() {
        unregister()
        listener?.onInterstitialDismissed(this)
    }

    private fun unregister() {
        receiver?.unregister(context)
        receiver = null
    }
}
