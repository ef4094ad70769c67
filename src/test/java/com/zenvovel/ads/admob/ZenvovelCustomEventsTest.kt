package com.zenvovel.ads.admob

import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.zenvovel.ads.R
import com.zenvovel.ads.banner.BannerAd
import com.zenvovel.ads.interstitial.InterstitialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Drives the custom events as AdMob mediation does: it creates them and hands in its listener. */
@RunWith(RobolectricTestRunner::class)
class ZenvovelCustomEventsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private var loadedView: View? = null

    private val bannerListener = object : CustomEventBannerListener {
        override fun onAdLoaded(view: View) { loadedView = view; events += "loaded" }
        override fun onAdFailedToLoad(errorCode: Int) { events += "failed $errorCode" }
        override fun onAdClicked() { events += "clicked" }
    }

    @Test
    fun bannerHandsAdMobTheZenvovelPlaceholderAndItsClicks() {
        // The event is created with no arguments and given everything in requestBannerAd, as
        // mediation does.
        val banner = ZenvovelBanner()
        banner.requestBannerAd(app, bannerListener, "unit", AdSize.BANNER, null, null)

        // The view handed to AdMob is the banner object itself.
        assertSame(banner.mBanner, loadedView)
        ((loadedView as BannerAd).getChildAt(0) as android.view.ViewGroup).getChildAt(0).performClick()
        assertEquals(listOf("loaded", "clicked"), events)
    }

    @Test
    fun bannerWithoutAdUnitIdFailsAsAnInvalidRequestAndLaterCallsDoNothing() {
        val banner = ZenvovelBanner()
        // An empty ad unit id gives error 1, AdMob's invalid-request code, and no banner is built.
        banner.requestBannerAd(app, bannerListener, "", AdSize.BANNER, null, null)
        // With no banner, pause and destroy must add no events and throw nothing.
        banner.onPause()
        banner.onDestroy()

        assertNull(banner.mBanner)
        assertEquals(listOf("failed 1"), events)
    }

    @Test
    fun interstitialShowsTheZenvovelAdAndReportsItsClose() {
        val interstitial = ZenvovelInterstitial()
        // Showing before any request does nothing: the events list stays empty until the load.
        interstitial.showInterstitial()
        interstitial.requestInterstitialAd(app, object : CustomEventInterstitialListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdFailedToLoad(errorCode: Int) { events += "failed $errorCode" }
            override fun onAdOpened() { events += "opened" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdClosed() { events += "closed" }
        }, "unit", null, null)
        // "loaded" is already reported by the time requestInterstitialAd returns.
        assertEquals(listOf("loaded"), events)

        interstitial.showInterstitial()
        val activity = Robolectric.buildActivity(InterstitialActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // The close button appears only after the three-second delay.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        activity.findViewById<View>(R.id.buttonClose).performClick()
        ShadowLooper.idleMainLooper()

        // No "clicked" here, since the creative was never tapped.
        assertEquals(listOf("loaded", "opened", "closed"), events)
    }
}
