/*
 * Runs one whole usage-tracking scenario against a local stream server and a content API stub.
 * Seeded session counters and timestamps make the next app start count a new session, and two
 * quick music volume steps become one stored AppVolumeChange. A station played through the media
 * service for over 1.5 s adds play time. APISyncService then uploads the plays, the last session
 * and the volume change, and clears the local changes. The finally block disconnects the media
 * connection, destroys bound services and stops both servers, whatever failed.
 */
package com.garlano.ituner.usagetracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.session.PlaybackStateCompat
import androidx.startup.InitializationProvider
import com.garlano.coreprovider.android.OSFixes
import com.garlano.ituner.MyApplication
import com.garlano.ituner.data.APISyncService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.AppVolumeChange
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.tordato.stubs.start.AppHost
import com.tordato.stubs.streams.AudioDecoders
import com.tordato.stubs.streams.StreamServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sessions, play time, plays and volume changes are recorded and the sync uploads them. */
@RunWith(RobolectricTestRunner::class)
class UsageStatisticsTest {

    @Test
    fun aSessionAPlayAndAVolumeChangeReachTheServer() {
        // Port 0 lets the system pick a free port; the content stub then gives out stream URLs on
        // that server.
        val streams = StreamServer.start(0)
        val content = DataTestSupport.startStub().streamsAt(streams.baseUrl())
        val connection = MyMediaBrowserConnection(MyApplication.getInstance(), MediaService2::class.java)
        try {
            val app = MyApplication.getInstance()
            val session = DataTestSupport.openDatabase()
            // check fails the test if the catalogue update returns false; station 1003 is later
            // read from this catalogue.
            check(API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR"))
            AudioDecoders.install()

            // the last session ended three hours ago: opening the app records it and starts a new one
            val usage = app.appUsageTrackerModule
            val now = Utils.getCurrentTimeInSeconds()
            // Two increments put the count at 2, so the app start below must bring it to 3.
            usage.incrementSessionsCount()
            usage.incrementSessionsCount()
            usage.sessionStartedTimestamp = now - 4 * 3600
            usage.lastExitedAppTimestamp = now - 3 * 3600
            // Running the androidx startup provider under the app's authority and then starting an
            // activity is the app opening that the tracker reacts to.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.tordato.radios.tr.androidx-startup")
            Robolectric.buildActivity(Activity::class.java).setup()
            assertEquals(3, usage.getSessionsCount())

            // the user turns the volume up in two quick steps, which are recorded as one change
            val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Each step sets the volume, signals a change on the speaker volume setting URI, runs
            // the main looper and sleeps 100 ms. The steps are close in time yet still real.
            for (volume in listOf(max - 1, max)) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
                app.contentResolver.notifyChange(Settings.System.getUriFor("volume_music_speaker"), null)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            AppHost.waitFor { AppVolumeChange.getAll(session).isNotEmpty() }
            val change = AppVolumeChange.getAll(session).single()
            // Volumes are stored as fractions of the maximum. With a maximum of 15, the start is
            // 14/15 and the end is 15/15 = 1.
            assertEquals((max - 1f) / max, change.startVolume)
            assertEquals(1f, change.endVolume)

            // a station plays for over a second
            connection.connect()
            // connect is asynchronous, so the controller is only used once it exists.
            AppHost.waitFor { connection.mediaController != null }
            connection.mediaController.sendCommand("COMMAND_PLAY_NEW_ITEM",
                MapActivityToService.toCommandBundle(app, Radio.get(session, 1003), "TEST"), null)
            AppHost.waitFor { connection.mediaController.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
            val started = System.currentTimeMillis()
            // Waits 1.5 s of wall-clock time while playing, enough for the tracker to record at
            // least 1 unit of play time.
            AppHost.waitFor { System.currentTimeMillis() - started > 1500 }
            connection.mediaController.transportControls.stop()
            AppHost.waitFor { connection.mediaController.playbackState?.state == PlaybackStateCompat.STATE_STOPPED }
            assertTrue(usage.totalPlayTime >= 1)
            // This was the only playback in the session, so session play time equals total play
            // time.
            assertEquals(usage.totalPlayTime, usage.sessionPlayTime)

            // the sync (its catalogue update asked a minute ago) sends them
            Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, OSFixes.localeToSimplifiedString(app.resources.configuration.locale))
            // Stored as a string of seconds, 60 before now.
            Setting.setSetting(session, Setting.SETTING_NETWORK_REQUESTS_LAST_REQUESTED, (now - 60).toString())
            app.startService(Intent(app, APISyncService::class.java))
            // Runs the services started so far, with a 20 s limit, which lets the sync upload
            // finish before the stub is read.
            AppHost.runStartedServices(20_000)
            // single fails if the sync sent no statistics or sent them more than once.
            val sent = content.statistics.single()
            // Each play is reduced to "radio stream success". Stream 10031 of radio 1003 comes
            // from the stub's catalogue.
            assertEquals(listOf("1003 10031 true"), sent.getAsJsonArray("plays").map {
                val play = it.asJsonObject
                "${play["radio_id"]} ${play["stream_id"]} ${play["success"]}"
            })
            val lastSession = sent.getAsJsonArray("app_usage").single().asJsonObject
            assertTrue(lastSession.has("start_date") && lastSession.has("end_date"))
            assertEquals(1, sent.getAsJsonArray("volume_changes").size())
            // Once uploaded, the local volume changes are deleted.
            assertTrue(AppVolumeChange.getAll(session).isEmpty())
        } finally {
            connection.disconnect()
            AppHost.destroyBoundServices()
            DataTestSupport.stopStub(content)
            streams.stop()
        }
    }
}
