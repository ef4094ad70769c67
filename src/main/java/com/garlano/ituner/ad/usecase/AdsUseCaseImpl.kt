/*
 * Builds the banner, interstitial and native ad factories once, at construction, each from
 * per-network configurations whose unit IDs come from the application's metadata bundle under keys
 * held as string resources, plus a starting priority list. The three factories are exposed through
 * the AdsUseCase properties. initAdSdks hands SDK start-up to DefaultAdsSdkInitializer.
 * updateRemoteConfig later overwrites each factory's network order with values from Firebase
 * Remote Config. Construction needs MyApplication's instance to exist already, since every builder
 * reads its metadata bundle.
 */
package com.garlano.ituner.ad.usecase

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.garlano.coreprovider.ads.DefaultAdsSdkInitializer
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.banners.factory.HuaweiBannerFactory
import com.garlano.coreprovider.ads.factories.AdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.HuaweiInterstitialFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.HuaweiNativeAdsFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Default implementation for the ad network configuration.
 *
 * Creates the factories and configuration according to the given [Context].
 *
 * @param applicationContext The current application context
 */
class AdsUseCaseImpl(
        private val applicationContext: Context
) : AdsUseCase {

    private companion object {

        /**
         * These strings name each configuration and also fill the priority lists and copies below,
         * so both places use the same spelling.
         */
        const val NETWORK_ADMOB = "admob"
        const val NETWORK_ADMOB_PREMIUM = "admob_premium"
        const val NETWORK_HUAWEI = "huawei"

        /**
         * Lists run from first to last choice; the interstitial and banner lists put the premium
         * AdMob entry ahead of plain AdMob and Huawei.
         */
        val INTERSTITIAL_PRIORITIES = listOf(NETWORK_ADMOB_PREMIUM, NETWORK_ADMOB, NETWORK_HUAWEI)
        val BANNER_PRIORITIES = listOf(NETWORK_ADMOB_PREMIUM, NETWORK_ADMOB, NETWORK_HUAWEI)
        val NATIVE_PRIORITIES = listOf(NETWORK_ADMOB, NETWORK_HUAWEI)

        /**
         * Log entries carry the interface's simple name, not this class's.
         */
        val TAG: String = AdsUseCase::class.java.simpleName
    }

    override val bannerFactory: BannerFactory

    override val interstitialFactory: InterstitialFactory

    override val nativeAdsFactory: NativeAdsFactory

    /**
     * Runs in declaration order during construction, so all three factories are set before any
     * caller, including changeNetworksLoadOrder, can read them.
     */
    init {
        bannerFactory = buildBannerFactory()
        interstitialFactory = buildInterstitialFactory()
        nativeAdsFactory = buildNativeAdsFactory()
    }

    /**
     * Return a configured BannerFactory.
     *
     * @return A configured [BannerFactory]
     */
    private fun buildBannerFactory(): BannerFactory {
        // Bundle.getString returns null when the metadata has no entry under the resolved key, so
        // that configuration then gets a null unit ID.
        val metadata = MyApplication.getInstance().metadataBundle
        // The premium and standard AdMob entries share the AdMob network type and differ only in
        // name and unit ID.
        val adMobPremiumBanner = AdsConfiguration(NETWORK_ADMOB_PREMIUM, HuaweiBannerFactory.NETWORK_TYPE_ADMOB,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_admob_banner_premium)))

        val adMobBanner = AdsConfiguration(NETWORK_ADMOB, HuaweiBannerFactory.NETWORK_TYPE_ADMOB,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_admob_banner)))

        val huaweiBanner = AdsConfiguration(NETWORK_HUAWEI, HuaweiBannerFactory.NETWORK_TYPE_HUAWEI,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_huawei_banner)))
        // Test configuration, built but not used
        AdsConfiguration(NETWORK_HUAWEI, 1, "testw6vs28auh3")

        // The configurations go in as premium, standard, Huawei, with BANNER_PRIORITIES passed as
        // the initial priority list.
        return HuaweiBannerFactory(listOf(adMobPremiumBanner, adMobBanner, huaweiBanner), BANNER_PRIORITIES)
    }

    /**
     * Return a configured InterstitialFactory.
     *
     * @return A configured [InterstitialFactory]
     */
    private fun buildInterstitialFactory(): InterstitialFactory {
        val metadata = MyApplication.getInstance().metadataBundle
        val adMobPremiumRadioInterstitial = AdsConfiguration(NETWORK_ADMOB_PREMIUM, HuaweiInterstitialFactory.NETWORK_TYPE_ADMOB,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_admob_interstitial_premium)))

        val adMobRadioInterstitial = AdsConfiguration(NETWORK_ADMOB, HuaweiInterstitialFactory.NETWORK_TYPE_ADMOB,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_admob_interstitial)))

        val huaweiInterstitial = AdsConfiguration(NETWORK_HUAWEI, HuaweiInterstitialFactory.NETWORK_TYPE_HUAWEI,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_huawei_interstitial)))
        // Test configuration, built but not used
        AdsConfiguration("1", 1, "testb4znbuh3n2")

        // Same shape as the banner factory, with interstitial unit IDs and INTERSTITIAL_PRIORITIES
        // as the initial order.
        return HuaweiInterstitialFactory(listOf(adMobPremiumRadioInterstitial, adMobRadioInterstitial, huaweiInterstitial), INTERSTITIAL_PRIORITIES)
    }

    /**
     * Return a configured NativeAdsFactory.
     *
     * @return A configured [NativeAdsFactory]
     */
    private fun buildNativeAdsFactory(): NativeAdsFactory {
        val metadata = MyApplication.getInstance().metadataBundle
        val adMobNativeAds = AdsConfiguration(NETWORK_ADMOB, HuaweiNativeAdsFactory.NETWORK_TYPE_ADMOB,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_admob_native)))

        val huaweiNativeAds = AdsConfiguration(NETWORK_HUAWEI, HuaweiNativeAdsFactory.NETWORK_TYPE_HUAWEI,
                metadata.getString(applicationContext.getString(R.string.manifest_key_pub_huawei_native)))
        // Test configuration, built but not used
        AdsConfiguration("huawei", 1, "testy63txaom86")

        // The AdMob native configuration appears twice: copy replaces only its first property, the
        // network name, so the premium entry keeps the AdMob type and the same unit ID.
        return HuaweiNativeAdsFactory(listOf(adMobNativeAds, adMobNativeAds.copy(NETWORK_ADMOB_PREMIUM), huaweiNativeAds), BANNER_PRIORITIES)
    }

    override fun initAdSdks() {
        DefaultAdsSdkInitializer.initSdks(applicationContext)
    }

    /**
     * Reads whatever values the shared Remote Config instance holds at call time; nothing here
     * fetches or activates new values.
     */
    override fun updateRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        changeNetworksLoadOrder(remoteConfig)
    }

    /**
     * Change the Ad Network load order depending on the remote configuration
     */
    private fun changeNetworksLoadOrder(config: FirebaseRemoteConfig) {
        // Each category has its own try, so an error in one is only logged and does not stop the
        // other two from being applied.
        try {
            // Example: "admob_premium, huawei" splits on commas into "admob_premium" and "
            // huawei", and trim gives "admob_premium" and "huawei"; the names are assigned as
            // given, with no check against the known networks.
            val newOrder = config.getString("HUAWEI_ADS_ORDER_INTERSTITIALS").split(",").map { it.trim() }
            interstitialFactory.currentNetworksOrder = newOrder
        } catch (e: Exception) {
            Log.e(TAG, "Error changing interstitials order", e)
        }

        try {
            val newOrder = config.getString("HUAWEI_ADS_ORDER_BANNERS").split(",").map { it.trim() }
            bannerFactory.currentNetworksOrder = newOrder
        } catch (e: Exception) {
            Log.e(TAG, "Error changing banners order", e)
        }

        try {
            val newOrder = config.getString("HUAWEI_ADS_SELECT_NATIVES_V2").split(",").map { it.trim() }
            nativeAdsFactory.currentNetworksOrder = newOrder
        } catch (e: Exception) {
            Log.e(TAG, "Error selecting natives", e)
        }
    }
}
