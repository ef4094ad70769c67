/*
 * Loads and shows an interstitial through the HMS ads SDK, and reports load success, load failure,
 * dismissal and opening to an InterstitialListener. load checks its inputs and builds the request
 * parameters on the calling thread, then posts ad creation and loading to the main looper. The ad
 * object is stored only inside that posted block, so show returns false until the block has run.
 * destroy clears the reference, and show returns false again after that.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.garlano.coreprovider.ads.AdKeywordsProvider
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd
import com.huawei.hms.ads.reward.OnMetadataChangedListener

class HuaweiInterstitial(activity: Activity,
    type: String, adKeywordsProvider: AdKeywordsProvider,
    private val adUnitId: String?
) : InterstitialBase(type, activity, adKeywordsProvider) {

    private var huaweiInterstitial: InterstitialAd? = null

    override fun destroy() {
        huaweiInterstitial = null
    }

    override fun load(nonPersonalizedAd: Boolean, listener: InterstitialListener) {
        // A null or empty unit id reports a load error at once and never reaches the SDK.
        if (adUnitId.isNullOrEmpty()) {
            listener.onLoadError()
            return
        }

        val activity = mActivity
        // With no activity the call returns without any listener callback.
        if (activity == null) {
            return
        }

        val builder = AdParam.Builder()
        // The SDK takes this flag as an int: 1 asks for non-personalized ads, 0 for personalized
        // ones.
        builder.setNonPersonalizedAd(
            if (nonPersonalizedAd) 1 else 0
        )

        val mainHandler = Handler(Looper.getMainLooper())

        mainHandler.post(object : Runnable {
            override fun run() {
                val ad = InterstitialAd(mActivity)
                ad.adListener = object : AdListener() {
                    override fun onAdClosed() {
                        listener.onDismiss()
                    }

                    override fun onAdFailed(errorCode: Int) {
                        Log.e(TAG, "onAdFailed()   adUnitId=$adUnitId  code=${errorCodeToString(errorCode)}")
                        listener.onLoadError()
                    }

                    override fun onAdLoaded() {
                        listener.onLoadSuccess()
                    }

                    // The listener receives the opening of an ad as onAdClicked.
                    override fun onAdOpened() {
                        listener.onAdClicked()
                    }
                }

                ad.adId = adUnitId

                ad.loadAd(builder.build())
                // The ad is stored right after loadAd starts, before onAdLoaded fires, so show()
                // finds an ad object even while it is still loading.
                huaweiInterstitial = ad
            }
        })
    }

    override fun show(): Boolean {
        // Returns true whenever an ad object exists, whatever its load state.
        huaweiInterstitial?.apply {
            adMetadataListener = object : OnMetadataChangedListener() {
                override fun onMetadataChanged() {
                    super.onMetadataChanged()
                }
            }
            show()
            return true
        }
        return false
    }

    private companion object {

        val TAG = HuaweiInterstitial::class.java.simpleName

        /**
         * Turns an SDK error code into a name with an "ErrorCode." prefix. For example, 3 gives
         * "ErrorCode.NO_AD", and 42 gives "ErrorCode.Could not detect error code".
         */
        fun errorCodeToString(errorCode: Int) : String {
            return when(errorCode) {
                0 -> "INNER"
                1 -> "INVALID_REQUEST"
                2 -> "NETWORK_ERROR"
                3 -> "NO_AD"
                4 -> "AD_LOADING"
                5 -> "LOW_API"
                6 -> "BANNER_AD_EXPIRE"
                7 -> "BANNER_AD_CANCEL"
                else -> "Could not detect error code"
            }
                .let {
                    "ErrorCode.$it"
                }
        }
    }

}
