package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.error.admob.toBaseError
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.toDomain
import timber.log.Timber

internal class AdMobAppOpenAd(
    val configuration: SimpleAdsConfiguration,
) : AppOpenAdBase {

    private var appOpenAd: AppOpenAd? = null

    private var isShowingAd = false

    override fun isAdLoaded(): Boolean = appOpenAd != null

    override fun load(application: Application, consent: Boolean?, listener: AppOpenAdLoadListener?, paidEventListener: AdsPaidEventListener) {
        // Only one ad is kept, so this call does nothing while an ad is still loaded.
        if (isAdLoaded()) {
            // If we have already preloaded an ad we avoid new requests
            return
        }
        Timber.d("Loading new request")
        // The callback assigns appOpenAd asynchronously, so isAdLoaded stays false until loading
        // finishes and a second call in that window starts another request.
        AppOpenAd.load(application, configuration.adUnitId, buildAdRequest(consent), buildLoadCallback(paidEventListener, listener))
    }

    override fun show(activity: Activity, listener: AppOpenAdShowListener): Boolean {
        // If the app is already showing an ad, we avoid double presentation
        if (isShowingAd) {
            Timber.d("AppOpen is already showing")
            // A false return means nothing was presented.
            return false
        }

        // If the app does not have an AppOpen preloaded we avoid the presentation
        if (!isAdLoaded()) {
            Timber.d("Could not show AppOpen (not loaded)")
            return false
        }

        // At this point, we have an AppOpen ready. Let's show it
        Timber.d("About to show AppOpen ad")
        // The show callback must be set before show so that the dismiss and failure events reach
        // the listener.
        appOpenAd?.apply {
            setFullScreenContentCallback(buildShowCallback(listener))
            show(activity)
        }

        return true
    }

    override fun destroy() {
        // Drops the held ad so the next load requests a fresh one.
        appOpenAd = null
        isShowingAd = false
    }

    private fun buildAdRequest(consent: Boolean?) = AdRequest.Builder()
        .apply {
            // Only an explicit true adds the "npa" extra; false and null send the plain request.
            if (consent == true) {
                addNetworkExtrasBundle(
                    AdMobAdapter::class.java,
                    bundleOf("npa" to "1")
                )
            }
        }
        .build()

    private fun buildLoadCallback(
        paidEventListener: AdsPaidEventListener,
        listener: AppOpenAdLoadListener?
    ) = object : AppOpenAd.AppOpenAdLoadCallback() {
        // Called when an ad has finished loading.
        override fun onAdLoaded(ad: AppOpenAd) {
            // our variable is declared in such a way means our app won't store more
            // than one ad reference. It will automatically remove the previous
            // appOpenAd once this is executed
            ad.setOnPaidEventListener {
                paidEventListener.onPaidEvent(PaidAdType.APP_OPEN, it.toDomain())
            }
            // A later successful load replaces the previous ad.
            appOpenAd = ad
            listener?.onLoadSuccess(this@AdMobAppOpenAd)
        }

        // Called when an ad has failed to load.
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Timber.e("Failed to preload AppOpen: %s", loadAdError.toString())
            appOpenAd = null

            val loadError = loadAdError.toBaseError()
            listener?.onLoadError(loadError)
        }
    }

    private fun buildShowCallback(listener: AppOpenAdShowListener) = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            // isShowingAd turns true only once the content is on screen, so a second show before
            // that is not blocked by this flag.
            isShowingAd = true
            listener.onShowSuccess()
        }

        override fun onAdDismissedFullScreenContent() {
            // A dismissed ad is cleared, so the next show needs a new load.
            appOpenAd = null
            isShowingAd = false
            listener.onDismiss()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // The ad stays stored and isShowingAd is unchanged, so a later show can retry the same
            // ad.
            listener.onShowFailed("Failed to show AppOpen ad: $adError")
        }
    }
}
