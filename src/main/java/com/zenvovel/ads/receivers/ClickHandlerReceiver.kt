package com.zenvovel.ads.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.handlers.AdHandlers

/**
 * Receives the click broadcast built by createIntent and forwards the wrapped ad to AdHandlers, so
 * the click is handled from a broadcast rather than directly by the view.
 */
internal class ClickHandlerReceiver : BroadcastReceiver() {

    companion object {
        private const val EXTRA_AD_EXTRAS = "adExtras"
        private const val EXTRA_AD_RESPONSE = "adResponse"

        /**
         * Creates a broadcast intent for click handling.
         *
         * @param context A Context of the application package implementing.
         * @param adResponse The ad response being wrapped.
         * @param extras The extra information to include.
         */
        fun createIntent(
            context: Context,
            adResponse: AdResponse,
            extras: Bundle?
        ) = Intent(context, ClickHandlerReceiver::class.java)
            .putExtra(EXTRA_AD_RESPONSE, adResponse)
            .putExtra(EXTRA_AD_EXTRAS, extras)
    }


    // Public methods

    override fun onReceive(context: Context, intent: Intent) {
        // Without an ad response there is nothing to start, so the broadcast is dropped silently.
        val adResponse = intent.getParcelableExtra<AdResponse>(EXTRA_AD_RESPONSE)
            ?: return
        // Extras are optional; a null bundle is passed through unchanged to AdHandlers.
        val adExtras = intent.getBundleExtra(EXTRA_AD_EXTRAS)

        AdHandlers.startAd(context, adResponse, adExtras)
    }

}
