/*
 * When an app purchase completes, posts a reload of the fragment's list to the main looper, so
 * views are only touched on the UI thread.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.billing.BillingModule

class RegionDetailPurchaseListener(val fragment: RegionDetailFragment) : BillingModule.PurchaseListener {
    override fun onAppPurchased() {
        Handler(Looper.getMainLooper()).post(AppPurchasedRunnable(this))
    }
}
