/*
 * Builds native ad requests for any list of configurations and a caller-supplied default network
 * order, handling both the AdMob and Huawei network types. createNative scans the configurations
 * for the given id and turns the first match into the request class for its type. An unknown type
 * or an unmatched id throws IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest
import com.garlano.coreprovider.ads.natives.huawei.HuaweiNativeAdRequest

class HuaweiNativeAdsFactory(
  configurations: List<AdsConfiguration>,
  defaultNetworksOrder: List<String>

) : NativeAdsFactory(configurations, defaultNetworksOrder) {

  companion object {
    // Types of networks
    const val NETWORK_TYPE_ADMOB = 0
    const val NETWORK_TYPE_HUAWEI = 1
  }

  @Throws(IllegalArgumentException::class)
  override fun createNative(selectedAdNetworkId: String): NativeAdRequest {
    configurations.forEach {
      if (it.adNetworkId == selectedAdNetworkId) {
        // For example, a configuration with type 1 yields a HuaweiNativeAdRequest built from that
        // configuration's unit id.
        return when (it.adNetworkType) {
          NETWORK_TYPE_ADMOB -> AdMobNativeAdRequest(it.adUnitId)
          NETWORK_TYPE_HUAWEI -> HuaweiNativeAdRequest(it.adUnitId)

          else -> throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${it.adNetworkType} isn't supported by this factory")
        }
      }
    }
    throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
  }
}
