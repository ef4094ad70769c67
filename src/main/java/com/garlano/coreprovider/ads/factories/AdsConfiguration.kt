/*
 * Groups one ad network's id, its numeric type and an optional ad unit id.
 */
package com.garlano.coreprovider.ads.factories

data class AdsConfiguration(
    val adNetworkId: String,
    val adNetworkType: Int,
    val adUnitId: String?
)
