package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.BannerAdSize
import com.huawei.hms.ads.banner.BannerView

/**
 * Huawei Ads banner driven by BannerWrapper, the Huawei counterpart of [AdMobBanner]; outcomes
 * reach mManagerListener, which is null after destroy().
 */
class HuaweiBanner(
    type: String,
    activity: Activity,
    adKeywordsProvider: AdKeywordsProvider,
    width: Int,
    height: Int,
    listener: BannerListener,
    private val adUnitId: String?
) : BannerBase(type, activity, adKeywordsProvider, width, height, listener) {

    private var bannerView: BannerView? = null

    override fun getView(): View? = bannerView

    override fun destroy() {
        // Runs first so the listener is already cleared, and a callback arriving during teardown
        // reaches no one.
        super.destroy()
        val view = bannerView
        bannerView = null
        // The field is cleared at once, so getView() returns null immediately; the view itself is
        // destroyed on the main thread, whichever thread called destroy().
        Handler(Looper.getMainLooper()).post { view?.destroy() }
    }

    override fun load(arePersonalizedAdsDisabled: Boolean) {
        // A missing ad slot id is an error at once, so the wrapper moves on to the next network.
        if (adUnitId.isNullOrEmpty()) {
            mManagerListener?.onLoadError()
            return
        }
        // Without an activity the load stops quietly: the wrapper hears neither success nor error.
        val view = BannerView(mActivity ?: return)
        view.adId = adUnitId
        view.bannerAdSize = BannerAdSize.BANNER_SIZE_SMART
        view.adListener = object : AdListener() {
            override fun onAdLoaded() {
                mManagerListener?.onLoadSuccess()
            }

            // Every error code is reported the same way; the code itself is dropped.
            override fun onAdFailed(errorCode: Int) {
                mManagerListener?.onLoadError()
            }

            override fun onAdClicked() {
                mManagerListener?.onAdClicked()
            }
        }
        // A reload replaces the previous view and destroys it, so only one view is held at a time.
        bannerView?.destroy()
        bannerView = view
        // 1 asks for non-personalised ads and 0 allows personalised ones.
        view.loadAd(AdParam.Builder().setNonPersonalizedAd(if (arePersonalizedAdsDisabled) 1 else 0).build())
    }
}
