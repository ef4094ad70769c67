package com.garlano.ituner.application.activities

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.PlaybackStubs
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.stubs.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RaterTest {

    private val app get() = MyApplication.getInstance()
    private val usage: AppUsageTrackerModule get() = app.appUsageTrackerModule

    @get:Rule
    val stubs = PlaybackStubs()

    /**
     * nextStartedActivity consumes the intent it returns, so each call checks only activities
     * started since the previous one.
     */
    private fun startedRater() = shadowOf(app).nextStartedActivity?.component?.className == RaterActivity::class.java.name

    @Test
    fun aPlayInTheFifthSessionAsksForARatingThatOpensTheStore() {
        // Five sessions and two successful plays before this one meet the rater's conditions.
        repeat(5) { usage.incrementSessionsCount() }
        repeat(2) { usage.incrementRaterSuccessfulPlayCount() }
        val connection = MyMediaBrowserConnection(app, MediaService2::class.java)
        try {
            connection.connect()
            AppHost.waitFor { connection.mediaController != null }
            connection.mediaController.sendCommand("COMMAND_PLAY_NEW_ITEM",
                MapActivityToService.toCommandBundle(app, Radio.get(app.daoSession, 1003), "TEST"), null)
            AppHost.waitFor { connection.mediaController.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
            // the service asks for the rating once the stream is prepared
            AppHost.waitFor(::startedRater)
        } finally {
            // Disconnecting and destroying bound services in finally keeps a failed wait from
            // leaving the service running into other tests.
            connection.disconnect()
            AppHost.destroyBoundServices()
        }

        // a store app answers the store page
        val store = ComponentName("store", "store.Store")
        // Without an activity for https VIEW intents, the store page would have nothing to open
        // it.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val rater = Robolectric.buildActivity(RaterActivity::class.java).setup().get()
        // The store page opens only after two yes answers, with a second of idle time between
        // them.
        rater.findViewById<View>(R.id.tv_rater_yes).performClick()
        AppHost.idle(Duration.ofSeconds(1))
        rater.findViewById<View>(R.id.tv_rater_yes).performClick()
        assertEquals(AppSettingsManager.getInstance().appUrl, shadowOf(app).nextStartedActivity.dataString)
        // Answering finishes the rater and marks it as used, so it is never shown again.
        assertTrue(rater.isFinishing)
        assertTrue(usage.wasRaterUsedBefore())
    }

    @Test
    fun theRaterAsksOnceASessionFromTheFifthWithoutErrorsUntilAnswered() {
        val controller = Robolectric.buildService(MediaService2::class.java).create()
        val service = controller.get()
        repeat(4) { usage.incrementSessionsCount() }
        repeat(2) { usage.incrementRaterSuccessfulPlayCount() }
        service.showAppRater()
        // Four sessions is one short of the fifth.
        assertFalse("fourth session", startedRater())

        usage.incrementSessionsCount()
        // A stream error in this session holds the rater back even from the fifth session on.
        usage.raterReceivedStreamError()
        service.showAppRater()
        assertFalse("a stream failed in this session", startedRater())

        usage.resetRaterStreamError()
        service.showAppRater()
        assertTrue(startedRater())
        service.showAppRater()
        // The rater is shown at most once per session.
        assertFalse("once a session", startedRater())

        usage.incrementSessionsCount()
        usage.raterUsed()
        service.showAppRater()
        // Once the rater has been answered, later sessions never ask again.
        assertFalse("answered", startedRater())
        controller.destroy()
    }

    @Test
    fun notEnjoyingTheAppEndsTheRaterForGood() {
        val rater = Robolectric.buildActivity(RaterActivity::class.java).setup().get()
        // Answering no finishes the rater and marks it as used, but opens nothing.
        rater.findViewById<View>(R.id.tv_rater_no).performClick()
        assertTrue(rater.isFinishing)
        assertTrue(usage.wasRaterUsedBefore())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
