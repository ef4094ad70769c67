/*
 * Posted to the main looper after a purchase, so the search results reload on the main thread.
 */
package com.tordato.countryradios.screens.search

class SearchFragmentPurchaseRunnable(private val listener: SearchFragmentPurchaseListener) : Runnable {
    override fun run() {
        listener.fragment.reloadSearchResults()
    }
}
