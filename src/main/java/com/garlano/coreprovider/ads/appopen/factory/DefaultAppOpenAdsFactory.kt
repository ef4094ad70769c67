/*
 * Builds app-open ads from a single network configuration, which also forms the whole default
 * network order; create looks the nickname up and picks the ad class from the configuration's SDK.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AdMobAppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

class DefaultAppOpenAdsFactory(configuration: SimpleAdsConfiguration) : AppOpenAdsFactory(
    listOf(configuration),
    listOf(configuration.nickname)
) {

    override fun create(nickname: String): AppOpenAdBase {
        // Any nickname other than the one configuration's throws IllegalArgumentException.
        val configuration = configurations.firstOrNull { it.nickname == nickname } ?: throw IllegalArgumentException("Unknown network '$nickname'")
        return when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobAppOpenAd(configuration)
            // HUAWEI configurations throw IllegalArgumentException through throwNotSupported
            // instead of returning an ad.
            AdSdkNetwork.HUAWEI -> throwNotSupported(configuration)
        }

    }

}
