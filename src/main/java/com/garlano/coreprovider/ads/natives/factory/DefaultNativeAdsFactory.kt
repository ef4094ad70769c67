/*
 * Builds native ad requests from a single configuration, which is also the only entry in the
 * default network order. createNative looks up the requested network id and maps the matching
 * configuration's network type to a request; only the AdMob type is handled.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest

class DefaultNativeAdsFactory(adMobConfiguration: AdsConfiguration) : NativeAdsFactory(listOf(adMobConfiguration), listOf(adMobConfiguration.adNetworkId)) {

  companion object {
    // Types of networks
    const val NETWORK_TYPE_ADMOB = 0
  }

  @Throws(IllegalArgumentException::class)
  override fun createNative(selectedAdNetworkId: String): NativeAdRequest {
    // The first configuration with a matching id decides the result, and the return inside the
    // lambda exits createNative itself.
    configurations.forEach {
      if (it.adNetworkId == selectedAdNetworkId) {
        return when (it.adNetworkType) {
          NETWORK_TYPE_ADMOB -> AdMobNativeAdRequest(it.adUnitId)

          else -> throw IllegalArgumentException("Network '$selectedAdNetworkId' with networkType=${it.adNetworkType} isn't supported by this factory")
        }
      }
    }
    // Reached only when no configuration carries the requested id.
    throw IllegalArgumentException("Unknown network '$selectedAdNetworkId'")
  }
}
