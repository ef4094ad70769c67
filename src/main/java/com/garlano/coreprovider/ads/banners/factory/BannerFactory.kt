package com.garlano.coreprovider.ads.banners.factory

import android.app.Activity

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.factories.AdsConfiguration

/**
 * Creates the banner of each configured network; BannerWrapper tries them in [currentNetworksOrder].
 */
abstract class BannerFactory(
    val configurations: List<AdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    /**
     * An empty order, or one naming a network without a configuration, restores the default order.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            // For example, with configurations for "admob" and "huawei", ["huawei"] is kept, while
            // [] or ["huawei", "other"] falls back to the default. The default order itself is
            // never checked.
            field = if (value.isNotEmpty() && value.all { id -> configurations.any { it.adNetworkId == id } }) value else defaultNetworksOrder
        }

    /**
     * @throws IllegalArgumentException for a network without a configuration or of an unsupported
     * type; BannerWrapper then moves on to the next network.
     */
    abstract fun createBanner(
        selectedAdNetworkId: String,
        activity: Activity,
        adKeywordsProvider: AdKeywordsProvider,
        width: Int,
        height: Int,
        listener: BannerListener
    ): BannerBase
}
