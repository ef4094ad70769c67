/*
 * Serves as the base for factories that map a network id to an interstitial. It holds the
 * configurations and an ordered list of network ids. currentNetworksOrder starts as the default
 * list. Each assigned list is checked against the configurations, and the whole list is replaced
 * by the default if the check fails.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import android.app.Activity

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

abstract class InterstitialFactory(
    val configurations: List<AdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    /**
     * The initializer bypasses the setter, so the default list itself is never validated.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = value.validateNetworksOrder()
        }

    // Falls back to the default order when the list is empty or names an unknown network
    private fun List<String>.validateNetworksOrder() : List<String> {
        if(this.isEmpty()) {
            return defaultNetworksOrder
        }
        // verification
        this.forEach { currentNetworkId ->
            if(!configurations.any { config -> config.adNetworkId == currentNetworkId }) {
                // For example, assigning ["a", "x"] when only "a" is configured yields
                // defaultNetworksOrder, not ["a"].
                return defaultNetworksOrder
            }
        }
        return this
    }

    init {
        currentNetworksOrder.forEach {
            // Kotlin's assert only runs when JVM assertions are enabled; otherwise an unknown
            // default id goes unchecked.
            assert(this.configurations.any { adConfig -> adConfig.adNetworkId == it })
        }
    }

    abstract fun createInterstitial(
        selectedAdNetworkId: String,
        activity: Activity,
        adKeywordsProvider: AdKeywordsProvider
    ): InterstitialBase
}
