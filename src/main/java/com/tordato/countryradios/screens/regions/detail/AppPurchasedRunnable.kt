/*
 * Runs on the main thread to refresh the fragment's list after a purchase.
 */
package com.tordato.countryradios.screens.regions.detail

class AppPurchasedRunnable(val listener: RegionDetailPurchaseListener) : Runnable {
    override fun run() {
        listener.fragment.reloadListItems()
    }
}
