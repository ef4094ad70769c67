/*
 * Settings for one interstitial network, keyed by nickname; amazonSlotId may be null.
 */
package com.garlano.coreprovider.ads.domain

data class InterstitialAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val amazonSlotId: String?
)
