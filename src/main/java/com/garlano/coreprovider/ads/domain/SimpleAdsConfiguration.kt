/*
 * Settings for one network; AppOpenAdsFactory matches network orders to these settings by
 * nickname.
 */
package com.garlano.coreprovider.ads.domain

data class SimpleAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
)
