package com.garlano.coreprovider.ads.banners.factory

import android.app.Activity

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.banners.HuaweiBanner
import com.garlano.coreprovider.ads.factories.AdsConfiguration

/**
 * Supports both AdMob and Huawei network types.
 */
class HuaweiBannerFactory(
    configurations: List<AdsConfiguration>,
    defaultNetworksOrder: List<String>
) : BannerFactory(configurations, defaultNetworksOrder) {

    /**
     * These are the values of AdsConfiguration.adNetworkType that this factory supports; any other
     * type makes createBanner throw.
     */
    companion object {
        const val NETWORK_TYPE_ADMOB = 0
        const val NETWORK_TYPE_HUAWEI = 1
    }

    override fun createBanner(
        selectedAdNetworkId: String,
        activity: Activity,
        adKeywordsProvider: AdKeywordsProvider,
        width: Int,
        height: Int,
        listener: BannerListener
    ): BannerBase {
        // The first configuration with the requested id decides the network type.
        val configuration = configurations.firstOrNull { it.adNetworkId == selectedAdNetworkId }
            ?: throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
        // The banner's type is the configuration's network id. The ad unit id may be null or
        // empty; HuaweiBanner then reports a load error at once, so the wrapper moves on.
        return when (configuration.adNetworkType) {
            NETWORK_TYPE_ADMOB -> AdMobBanner(configuration.adNetworkId, activity, adKeywordsProvider, width, height, listener, configuration.adUnitId)
            NETWORK_TYPE_HUAWEI -> HuaweiBanner(configuration.adNetworkId, activity, adKeywordsProvider, width, height, listener, configuration.adUnitId)
            else -> throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${configuration.adNetworkType} isn't supported by this factory")
        }
    }
}
