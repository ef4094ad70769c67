/*
 * Handles the billing purchase callback by posting a runnable to the main looper that reloads the
 * search fragment's results.
 */
package com.tordato.countryradios.screens.search

import android.os.Handler
import android.os.Looper

import com.garlano.coreprovider.billing.BillingModule

class SearchFragmentPurchaseListener(val fragment: SearchFragment) : BillingModule.PurchaseListener {
    override fun onAppPurchased() {
        Handler(Looper.getMainLooper()).post(SearchFragmentPurchaseRunnable(this))
    }
}
