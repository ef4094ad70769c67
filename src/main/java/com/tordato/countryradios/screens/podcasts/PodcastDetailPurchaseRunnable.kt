/*
 * When posted, reloads the podcasts of the listener's fragment.
 */
package com.tordato.countryradios.screens.podcasts

class PodcastDetailPurchaseRunnable(private val listener: PodcastDetailPurchaseListener) : Runnable {
    override fun run() {
        listener.fragment.reloadPodcasts()
    }
}
