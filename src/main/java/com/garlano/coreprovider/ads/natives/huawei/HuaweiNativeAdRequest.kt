/*
 * Loads one Huawei native ad as an RxJava Maybe and adapts it to the network-neutral NativeAdData.
 * Subscribing builds a NativeAdLoader whose loaded callback, posted to the main thread, wraps the
 * ad in a LoadSuccess that holds a fresh NativeView and a binder lambda. A load failure completes
 * the Maybe empty instead of signalling an error. When given a NativeAdViewFinder, the binder
 * calls bindViewsToHuawei to attach a MediaView and register the caller's views, and only then
 * sets the ad on the NativeView.
 */
package com.garlano.coreprovider.ads.natives.huawei

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdData
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.nativead.MediaView
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAd.NativeAdLoadedListener
import com.huawei.hms.ads.nativead.NativeAdConfiguration
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.huawei.hms.ads.nativead.NativeView
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter

class HuaweiNativeAdRequest(private val huaweiNativeId: String?) : NativeAdRequest() {

    private companion object {
        val TAG: String = HuaweiNativeAdRequest::class.java.simpleName

        @Suppress("SameParameterValue")
        fun errorCodeToString(errorCode: Int): String {
            return "ErrorCode." + when (errorCode) {
                4 -> "AD_LOADING"
                7 -> "BANNER_AD_CANCEL"
                6 -> "BANNER_AD_EXPIRE"
                0 -> "INNER"
                1 -> "INVALID_REQUEST"
                5 -> "LOW_API"
                2 -> "NETWORK_ERROR"
                3 -> "NO_AD"
                else -> "Could not detect error code"
            }
        }
    }

    override fun addTestDevice(deviceId: String) {
        // TODO Add test ad identifier
    }

    override fun load(context: Context, disablePersonalizedAds: Boolean): Maybe<LoadSuccess> {
        // Nothing runs until subscription, and each subscription builds its own loader and issues
        // a new request.
        return Maybe.create<LoadSuccess> { emitter ->
            val nativeAdConfiguration: NativeAdConfiguration = NativeAdConfiguration.Builder().setChoicesPosition(1).build()
            val nativeAdLoader: NativeAdLoader = NativeAdLoader.Builder(context, huaweiNativeId)
                    .setNativeAdLoadedListener(object : NativeAdLoadedListener {
                        override fun onNativeAdLoaded(ad: NativeAd) {
                            // The result is handed over on the main looper, so the NativeView is
                            // created and the subscriber notified on the main thread whatever
                            // thread the callback arrives on.
                            Handler(Looper.getMainLooper()).post {
                                // Skips the work if the subscriber has already disposed, so a late
                                // callback never emits.
                                if (!emitter.isDisposed) {
                                    val nativeView = NativeView(context)
                                    // Get the generic implementation of the HuaweiNativeAd data
                                    val nativeAdData: NativeAdData = toGenericData(ad)
                                    // Bind the views to the Huawei native view once a view finder is given.
                                    val successLoad = LoadSuccess(nativeAdData, nativeView) { adViewFinder ->
                                        bindViewsToHuawei(context, nativeView, adViewFinder)
                                        // The ad is set only after the views have been registered
                                        // on the NativeView.
                                        nativeView.nativeAd = ad
                                    }
                                    emitter.onSuccess(successLoad)
                                }
                            }
                        }

                    })
                    .setNativeAdOptions(nativeAdConfiguration)
                    .setAdListener(createAdListener(emitter))
                    .build()

            val adParamBuilder = AdParam.Builder()
            if (disablePersonalizedAds) {
                adParamBuilder.setNonPersonalizedAd(1)
            } else {
                adParamBuilder.setNonPersonalizedAd(0)
            }

            // Starts the asynchronous load; the outcome arrives through either the loaded listener
            // or the ad listener's onAdFailed.
            nativeAdLoader.loadAd(adParamBuilder.build())
        }
    }

    private fun createAdListener(emitter: MaybeEmitter<LoadSuccess>): AdListener {
        return object : AdListener() {
            /**
             * Failure completes the Maybe without a value, so subscribers see an empty result
             * rather than an error; the error code is only logged.
             */
            override fun onAdFailed(errorCode: Int) {
                Log.e(TAG, "onAdFailedToLoad: ${errorCodeToString(errorCode)}")
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }

            /**
             * The remaining callbacks only log and never touch the emitter.
             */
            override fun onAdClosed() {
                Log.d(TAG, "onAdClosed")
            }

            override fun onAdLeave() {
                Log.e(TAG, "onAdLeftApplication")
            }

            override fun onAdOpened() {
                Log.e(TAG, "onAdOpened")
            }

            override fun onAdClicked() {
                Log.e(TAG, "onAdOpened")
            }

            override fun onAdLoaded() {
                Log.e(TAG, "onAdLoaded")
            }
        }
    }

    private fun toGenericData(ad: NativeAd): NativeAdData {
        // Prefers a drawable over a URI; an icon with neither, or a missing icon, becomes None.
        val adIcon = ad.icon.let { adIcon ->
            when {
                adIcon == null -> NativeAdData.AdIconContainer.None
                adIcon.drawable != null -> NativeAdData.AdIconContainer.AdIconDrawable(adIcon.drawable)
                adIcon.uri != null -> NativeAdData.AdIconContainer.AdIconUri(adIcon.uri)
                else -> NativeAdData.AdIconContainer.None
            }
        }
        // Media is present when there is a video or at least one image; a null image list counts
        // as no images.
        val hasMedia = ad.videoOperator.hasVideo() || (ad.images != null && ad.images.size > 0)
        return NativeAdData(adIcon, hasMedia, ad.title, ad.callToAction, ad.price)
    }

    @SuppressLint("WrongConstant")
    private fun bindViewsToHuawei(context: Context, nativeView: NativeView, adViewFinder: NativeAdViewFinder) {

        // A MediaView is created and added to fill the container only when the finder supplies
        // one; otherwise mediaView is set to null.
        val mediaContent = adViewFinder.mediaViewContainer?.let { mediaContainer ->
            MediaView(context).also { NativeMediaView ->
                mediaContainer.addView(
                        NativeMediaView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }

        nativeView.iconView = adViewFinder.iconView

        // Set the media view.
        nativeView.mediaView = mediaContent

        // Set the other views of the ad to the corresponding view of the native ad view.
        nativeView.titleView = adViewFinder.headlineView
        nativeView.callToActionView = adViewFinder.callToActionView
        nativeView.priceView = adViewFinder.priceView
    }
}
