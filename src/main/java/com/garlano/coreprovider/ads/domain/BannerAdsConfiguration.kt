/*
 * Settings for one banner network. A null customSize, the default, maps to a null AdSize in
 * toAdmob.
 */
package com.garlano.coreprovider.ads.domain

data class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?
) {
    data class CustomSize(val width: Int, val height: Int)
}
