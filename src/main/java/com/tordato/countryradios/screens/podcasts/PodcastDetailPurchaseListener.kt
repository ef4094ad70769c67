/*
 * Reacts to a completed purchase by reloading the fragment's podcasts on the main thread.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Handler
import android.os.Looper

import com.garlano.coreprovider.billing.BillingModule

class PodcastDetailPurchaseListener(val fragment: PodcastDetailFragment): BillingModule.PurchaseListener {
    override fun onAppPurchased() {
        // Posting to the main looper makes the reload run on the UI thread, whatever thread calls
        // this.
        Handler(Looper.getMainLooper()).post( PodcastDetailPurchaseRunnable(this) )
    }
}
