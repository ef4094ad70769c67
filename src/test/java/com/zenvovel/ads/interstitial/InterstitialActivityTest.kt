package com.zenvovel.ads.interstitial

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.zenvovel.ads.AdError
import com.zenvovel.ads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class InterstitialActivityTest {

    @Test
    fun shownAdReportsItsClickAndClosesOnlyAfterTheDelay() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<String>()
        val ad = InterstitialAd(app, "unit")
        ad.setListener(object : InterstitialAd.Listener {
            override fun onInterstitialClicked(ad: InterstitialAd) { events += "clicked" }
            override fun onInterstitialDismissed(ad: InterstitialAd) { events += "dismissed" }
            override fun onInterstitialFailed(ad: InterstitialAd, error: AdError) { events += "failed" }
            override fun onInterstitialLoaded(ad: InterstitialAd) { events += "loaded" }
            override fun onInterstitialShown(ad: InterstitialAd) { events += "shown" }
        })
        // The ad is shown through InterstitialActivity, which is built from the intent that showAd
        // starts.
        ad.loadAd()
        ad.showAd()
        val activity = Robolectric.buildActivity(InterstitialActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()

        // The creative is the first child of the frame's first child and must be an ImageView.
        val creative = ((activity.findViewById<ViewGroup>(R.id.adFrame).getChildAt(0)) as ViewGroup).getChildAt(0)
        assertTrue(creative is ImageView)
        creative.performClick()
        val close = activity.findViewById<View>(R.id.buttonClose)
        // The close button is hidden until the delay has passed.
        assertEquals(View.GONE, close.visibility)
        // Back is ignored before the delay: the activity keeps running.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        // Three seconds on, the close button becomes visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        // Each event is reported once, in this order, and no failure is reported.
        assertEquals(listOf("loaded", "shown", "clicked", "dismissed"), events)
    }
}
