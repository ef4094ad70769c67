/*
 * Builds an interstitial for a chosen network id. It finds the first configuration with that id
 * and switches on that configuration's network type. Only type 0 is handled here and yields an
 * AdMob interstitial. Any other type, or an id with no configuration, throws
 * IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import android.app.Activity

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

class DefaultInterstitialFactory(
    configurations: List<AdsConfiguration>,
    defaultNetworksOrder: List<String>
) : InterstitialFactory(
    configurations = configurations,
    defaultNetworksOrder = defaultNetworksOrder
) {

    companion object {
        const val NETWORK_TYPE_ADMOB = 0
    }

    override fun createInterstitial(
        selectedAdNetworkId: String,
        activity: Activity,
        adKeywordsProvider: AdKeywordsProvider
    ): InterstitialBase {
        // The first configuration with a matching id decides the result; later entries with the
        // same id are never examined.
        configurations.forEach { configuration ->
            if(configuration.adNetworkId == selectedAdNetworkId) {
                return when(configuration.adNetworkType) {
                    // The network id is passed as the type argument, and the unit id is passed on
                    // even when it is null.
                    NETWORK_TYPE_ADMOB -> { AdMobInterstitial(
                        // Java constructor: positional arguments
                        activity,
                        configuration.adNetworkId,
                        adKeywordsProvider,
                        configuration.adUnitId
                    )}
                    else ->
                        throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${configuration.adNetworkType} isn't supported by this factory")
                }
            }
        }
        // Reached only when no configuration carries the selected id.
        throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
    }
}
