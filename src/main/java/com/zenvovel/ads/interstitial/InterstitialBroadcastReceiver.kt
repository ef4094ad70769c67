/*
 * Registers for click and dismiss broadcasts, passes its identifier to the base receiver, and
 * forwards each action to the matching callback of the given interstitial ad.
 */
package com.zenvovel.ads.interstitial

import android.content.Context
import android.content.IntentFilter
import com.zenvovel.ads.utils.ActionBroadcastReceiver

internal class InterstitialBroadcastReceiver(
    private val interstitial: InterstitialAd,
    identifier: Long
) : ActionBroadcastReceiver(identifier) {

    override fun createIntentFilter() = IntentFilter().apply {
        addAction(ACTION_BROADCAST_CLICK)
        addAction(ACTION_BROADCAST_DISMISS)
    }

    /**
     * Any other action is ignored. The action strings are shared with the interstitial activity,
     * which sends them.
     */
    override fun onActionReceived(context: Context, action: String) {
        when (action) {
            ACTION_BROADCAST_DISMISS -> interstitial.onInterstitialDismissed()
            ACTION_BROADCAST_CLICK -> interstitial.onInterstitialClicked()
        }
    }

    companion object {

        const val ACTION_BROADCAST_CLICK = "click"
        const val ACTION_BROADCAST_DISMISS = "dismiss"

    }

}
