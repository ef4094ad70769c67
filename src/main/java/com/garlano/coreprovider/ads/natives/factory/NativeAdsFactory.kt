/*
 * Holds the ad configurations plus a default and a current network order. The current order starts
 * as the default, and every later assignment passes through validateNetworksOrder before it is
 * stored.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest

abstract class NativeAdsFactory(
  val configurations: List<AdsConfiguration>,
  val defaultNetworksOrder: List<String>
) {

  var currentNetworksOrder: List<String> = defaultNetworksOrder
    set(value) {
      field = validateNetworksOrder(value)
    }

  init {
    // Ensure all the networks have a configuration inside this factory
    currentNetworksOrder.forEach { adNetworkId -> assert(configurations.any { it.adNetworkId ==  adNetworkId}) }
  }

  private fun validateNetworksOrder(networksOrder: List<String>): List<String> {
    // An empty list, or one naming any id without a configuration, falls back to
    // defaultNetworksOrder. For example, setting ["x"] when no "x" is configured restores the
    // default.
    return if (networksOrder.isEmpty() || !networksOrder.all { adNetworkId -> configurations.any { it.adNetworkId == adNetworkId } }) {
      defaultNetworksOrder
    } else {
      networksOrder
    }
  }

  @Throws(IllegalArgumentException::class)
  abstract fun createNative(selectedAdNetworkId: String): NativeAdRequest
}
