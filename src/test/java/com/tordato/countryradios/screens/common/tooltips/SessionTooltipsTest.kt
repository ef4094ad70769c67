package com.tordato.countryradios.screens.common.tooltips

import android.content.ComponentName
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import com.tordato.stubs.start.AppHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import java.time.Duration

/** The main screen shows the tooltip that the app's remote config names for the session. */
@RunWith(RobolectricTestRunner::class)
class SessionTooltipsTest {

    private val app get() = MyApplication.getInstance()

    @Before
    fun setUp() {
        // the in-app defaults, as the ads manager sets them at start
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
        // Binds to the media service fail, so opening the main screen does not start it.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))
        // a balloon shakes until it is tapped: Robolectric's own runner of view animations would run
        // that shake for ever, the real animations move only when drawn (Robolectric draws nothing)
        ShadowView.setUseRealViewAnimations(true)
    }

    @After
    fun tearDown() = ShadowView.setUseRealViewAnimations(false)

    private fun openMainInSession(session: Int): MainActivity {
        // Only raises the session count, never lowers it, so a count already above the wanted one
        // stays.
        while (app.appUsageTrackerModule.getSessionsCount() < session) app.appUsageTrackerModule.incrementSessionsCount()
        // One second of idle time lets the screen's start-up posts run.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { AppHost.idle(Duration.ofSeconds(1)) }
    }

    /**
     * The main screen's look-up once its views are attached: on a device its own call runs then,
     * Robolectric runs it inside onCreate, before the bottom bar is attached, so it shows nothing.
     */
    private fun lookUpTooltip(main: MainActivity): PopupWindow? {
        // runBlocking waits for the look-up to finish before the idle time lets the balloon show.
        runBlocking { SessionTooltipLookup(app.uiRemoteConfig, main)(main.lifecycleScope) }
        AppHost.idle(Duration.ofSeconds(1))
        // A dismissed latest window counts as no tooltip.
        return shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }
    }

    @Test
    fun theThirdSessionPointsAtThePodcastsTabOnce() {
        val main = openMainInSession(3)
        val balloon = lookUpTooltip(main)!!
        assertEquals(listOf("Listen to podcasts here"), AppHost.visibleTexts(balloon.contentView))

        // A tap on the balloon opens the tab it points at and dismisses it.
        balloon.contentView.findViewById<View>(com.skydoves.balloon.R.id.balloon_wrapper).performClick()
        AppHost.idle(Duration.ofSeconds(1))
        assertEquals(R.id.tab_podcasts, main.binding.crBottombar.selectedItemId)
        assertNull(shadowOf(app).latestPopupWindow?.takeIf { it.isShowing })
        // A second look-up in the same session shows nothing.
        assertNull(lookUpTooltip(main))
    }

    @Test
    fun theFavouritesTooltipHighlightsTheHomeTabsFavourites() {
        val main = openMainInSession(2)
        // In session 2 the screen stays on the home tab and only hands the highlight to it.
        assertEquals(R.id.tab_home, main.binding.crBottombar.selectedItemId)
        assertEquals(
            MainActivityViewModel.UserAction.TooltipHighlightHomeTab(
                "Your favourite stations are here", TooltipData.HighlightHomeTab("FAVORITES", null, null), "pref_key_tooltip_favorites"
            ),
            main.viewModel.userActions.value
        )
        // the home screen points at its favourites tab
        assertEquals(listOf("Your favourite stations are here"), AppHost.visibleTexts(shadowOf(app).latestPopupWindow!!.contentView))
    }
}
