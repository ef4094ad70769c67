/*
 * Declares the ad contract: the native, banner and interstitial factories, plus calls that start
 * the ad SDKs and refresh the remote config.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory

interface AdsUseCase {

  val nativeAdsFactory: NativeAdsFactory

  val bannerFactory: BannerFactory

  val interstitialFactory: InterstitialFactory

  fun initAdSdks()

  fun updateRemoteConfig()
}
