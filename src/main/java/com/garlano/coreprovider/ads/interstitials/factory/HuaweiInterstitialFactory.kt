/*
 * Builds an interstitial for a selected network id using the first configuration whose id matches.
 * That configuration's type picks the class: 0 gives AdMobInterstitial and 1 gives
 * HuaweiInterstitial. Any other type throws IllegalArgumentException, and so does an id that no
 * configuration has. The validated network order only guarantees that ids exist, so a listed id
 * can still throw here if its type is unsupported.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import android.app.Activity

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.HuaweiInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

class HuaweiInterstitialFactory(
    configurations: List<AdsConfiguration>,
    defaultNetworksOrder: List<String>
) : InterstitialFactory(
    configurations = configurations,
    defaultNetworksOrder = defaultNetworksOrder
) {

    companion object {
        const val NETWORK_TYPE_ADMOB = 0
        /**
         * These values are compared with AdsConfiguration.adNetworkType; a configuration of type 1
         * yields a Huawei interstitial.
         */
        const val NETWORK_TYPE_HUAWEI = 1
    }

    override fun createInterstitial(
        selectedAdNetworkId: String,
        activity: Activity,
        adKeywordsProvider: AdKeywordsProvider
    ): InterstitialBase {
        configurations.forEach { configuration ->
            if(configuration.adNetworkId == selectedAdNetworkId) {
                return when(configuration.adNetworkType) {
                    NETWORK_TYPE_ADMOB -> { AdMobInterstitial(
                        // Java constructor: positional arguments
                        activity,
                        configuration.adNetworkId,
                        adKeywordsProvider,
                        configuration.adUnitId
                    )}
                    // A null adUnitId does not throw here; HuaweiInterstitial later reports it
                    // through onLoadError when load is called.
                    NETWORK_TYPE_HUAWEI -> { HuaweiInterstitial(
                        activity = activity,
                        type = configuration.adNetworkId,
                        adKeywordsProvider = adKeywordsProvider,
                        adUnitId = configuration.adUnitId
                    )}
                    else ->
                        throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${configuration.adNetworkType} isn't supported by this factory")
                }
            }
        }
        // Reached only when no configuration has the selected id.
        throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
    }
}
