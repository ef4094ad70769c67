/*
 * Loads one AdMob unified native ad as a Maybe and turns it into network-neutral NativeAdData, a
 * root UnifiedNativeAdView and a deferred binding callback. The caller must invoke that callback
 * with its NativeAdViewFinder, which attaches the views to the AdMob view and then registers the
 * ad.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdData
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import io.reactivex.Maybe

private val TAG = AdMobNativeAdRequest::class.java.simpleName

/**
 * Native ad from AdMob, the AdMob counterpart of HuaweiNativeAdRequest. Completes empty, without
 * an error, when the ad fails, so callers can move on to the next network.
 */
class AdMobNativeAdRequest(private val adMobNativeId: String?) : NativeAdRequest() {

    /**
     * Kept as a field, so every load builds its request from this one builder and test devices
     * added earlier apply to later loads.
     */
    private val adRequest = AdRequest.Builder()

    override fun addTestDevice(deviceId: String) {
        adRequest.addTestDevice(deviceId)
    }

    override fun load(context: Context, disablePersonalizedAds: Boolean): Maybe<LoadSuccess> = Maybe.create { emitter ->
        if (disablePersonalizedAds) {
            // The "npa" extra set to "1" asks AdMob for non-personalized ads.
            adRequest.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        }
        AdLoader.Builder(context, adMobNativeId)
            .forUnifiedNativeAd { ad ->
                // AdMob calls back on the main thread, where the ad view can be built.
                if (!emitter.isDisposed) {
                    val adView = UnifiedNativeAdView(context)
                    emitter.onSuccess(LoadSuccess(ad.toGenericData(), adView) { adViewFinder ->
                        bindViewsToAdMob(context, adView, adViewFinder)
                        // Registered only after the views are assigned, so it binds to them.
                        adView.setNativeAd(ad)
                    })
                }
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    Log.e(TAG, "onAdFailedToLoad: $errorCode")
                    // A disposed emitter means the subscriber has already gone, so nothing is
                    // signalled to it.
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            })
            .build()
            .loadAd(adRequest.build())
    }

    private fun UnifiedNativeAd.toGenericData(): NativeAdData {
        // A drawable wins over a URI: an icon with both yields AdIconDrawable, and an icon with
        // neither, or no icon, yields None.
        val adIcon = when {
            icon?.drawable != null -> NativeAdData.AdIconContainer.AdIconDrawable(icon.drawable)
            icon?.uri != null -> NativeAdData.AdIconContainer.AdIconUri(icon.uri)
            else -> NativeAdData.AdIconContainer.None
        }
        // The media view is enabled only when the ad has at least one image, so a null or empty
        // image list gives false.
        return NativeAdData(adIcon, !images.isNullOrEmpty(), headline, callToAction, price)
    }

    private fun bindViewsToAdMob(context: Context, adView: UnifiedNativeAdView, adViewFinder: NativeAdViewFinder) {
        // A MediaView is created and registered only when a container is supplied, and it fills
        // that container.
        adViewFinder.mediaViewContainer?.let { container ->
            val mediaView = MediaView(context)
            container.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            adView.setMediaView(mediaView)
        }
        // Null views from the finder are passed on as they are.
        adView.setIconView(adViewFinder.iconView)
        adView.setHeadlineView(adViewFinder.headlineView)
        adView.setCallToActionView(adViewFinder.callToActionView)
        adView.setPriceView(adViewFinder.priceView)
    }
}
