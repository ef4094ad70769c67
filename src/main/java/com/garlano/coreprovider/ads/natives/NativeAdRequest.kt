package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.ViewGroup

import com.garlano.coreprovider.ads.natives.data.NativeAdData
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder

import io.reactivex.Maybe

/**
 * Helper class for loading Native Ads from different networks.
 */
abstract class NativeAdRequest {

    /**
     * Add test device using its device id.
     */
    abstract fun addTestDevice(deviceId: String)

    /**
     * Load the native ad asynchronously.
     *
     * @param context Activity or Application context
     * @param disablePersonalizedAds Signal the network that the publisher doesn't want to use
     * personalization for ad loading.
     * @return A [Maybe] with the loaded ad wrapped in the [LoadSuccess] data class.
     */
    abstract fun load(context: Context, disablePersonalizedAds: Boolean): Maybe<LoadSuccess>

    /**
     * Data class wrapping a loaded Native.
     *
     * @param data The native ad data.
     * @param nativeRootView Root view from the inflated ad layout.
     * @param bindViewsToPublisher Function binding the ad views, given by a [NativeAdViewFinder],
     * to the network.
     */
    data class LoadSuccess(
        val data: NativeAdData,
        val nativeRootView: ViewGroup,
        val bindViewsToPublisher: (NativeAdViewFinder) -> Unit
    )
}
