package com.garlano.ituner.media.service2.mediabrowser

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import com.tordato.stubs.start.AppHost
import com.tordato.stubs.streams.AudioDecoders
import com.tordato.stubs.streams.StreamServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.Duration
import stubserver.ContentApiStub

/** The car's media browser connected to the media service, as Android Auto connects. */
@RunWith(RobolectricTestRunner::class)
class CarMediaBrowserTest {

    private lateinit var streams: StreamServer
    private lateinit var content: ContentApiStub
    private lateinit var car: MyMediaBrowserConnection

    @Before
    fun setUp() {
        streams = StreamServer.start(0)
        // The catalogue's stream URLs point at the local stream server, so playing a station
        // reaches it.
        content = DataTestSupport.startStub().streamsAt(streams.baseUrl())
        DataTestSupport.openDatabase()
        // check() fails setup when the catalogue does not load, so no test runs against an empty
        // database.
        check(API.updateRadios(MyApplication.getInstance().daoSession, 0, "countryradios", "1.0", "tr_TR"))
        AudioDecoders.install()
        car = MyMediaBrowserConnection(RuntimeEnvironment.getApplication(), MediaService2::class.java)
        car.connect()
        // Connecting is asynchronous; mediaController stays null until the session is connected.
        AppHost.waitFor { car.mediaController != null }
    }

    @After
    fun tearDown() {
        car.disconnect()
        // The content and stream stubs are stopped only after the service that calls them is gone.
        AppHost.destroyBoundServices()
        DataTestSupport.stopStub(content)
        streams.stop()
    }

    /** The node's children, or null when the service answers an error. */
    private fun children(parentId: String): List<MediaItem>? {
        var answer: List<MediaItem>? = null
        // A separate flag, because onError leaves answer null and waiting on answer alone would
        // never end on an error.
        var answered = false
        car.mediaBrowser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaItem>) {
                answer = children; answered = true
            }

            override fun onError(parentId: String) {
                answered = true
            }
        })
        AppHost.waitFor { answered }
        // Unsubscribing drops this callback, so a later call for the same node starts clean.
        car.mediaBrowser.unsubscribe(parentId)
        return answer
    }

    /**
     * items!! makes an error answer (null) fail the test here.
     */
    private fun titles(items: List<MediaItem>?) = items!!.map { it.description.title.toString() }

    private fun play(item: MediaItem): String {
        car.mediaController.transportControls.playFromMediaId(item.mediaId, null)
        // playbackState is null until the service publishes a first state, hence the safe call.
        AppHost.waitFor { car.mediaController.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        return car.mediaController.metadata.getText(MediaMetadataCompat.METADATA_KEY_TITLE).toString()
    }

    @Test
    fun theCarBrowsesTheTopStationsAndPlaysOne() {
        val root = children(CarMediaBrowser.BROWSABLE_ROOT)
        assertEquals(listOf("Top stations", "Regions", "Favorites", "Recents", "Near me", "Podcasts"), titles(root))
        // root[1] is "Regions" in the order asserted above.
        assertEquals(listOf("İstanbul", "Ankara"), titles(children(root!![1].mediaId!!)))

        val top = children(root[0].mediaId!!)!!
        // Station media ids take the form "Radio:<id>".
        assertEquals("Radio:1003", top.first { it.description.title == "Türkü Radyo" }.mediaId)
        assertEquals("Türkü Radyo", play(top.first { it.description.title == "Türkü Radyo" }))
        // Recents holds only the station just played, so playing is what fills it.
        assertEquals(listOf("Türkü Radyo"), titles(children(CarMediaBrowser.BROWSABLE_RECENTS)))
    }

    @Test
    fun aPodcastsEpisodesPlay() {
        val podcast = children(CarMediaBrowser.BROWSABLE_PODCASTS)!!.first { it.description.title == "Haftanın Haberleri" }
        val episodes = children(podcast.mediaId!!)!!
        // Episodes come newest first, so episodes[1] is "Bölüm 1".
        assertEquals(listOf("Bölüm 2", "Bölüm 1"), titles(episodes))
        assertEquals("Bölüm 1", play(episodes[1]))
    }

    @Test
    fun theCarSearchesStationsAndPodcastsAndPlaysWhatItIsAsked() {
        var found: List<MediaItem>? = null
        car.mediaBrowser.search("türkü", null, object : MediaBrowserCompat.SearchCallback() {
            override fun onSearchResult(query: String, extras: Bundle?, items: List<MediaItem>) {
                found = items
            }
        })
        // Search answers through the callback; found stays null until it does.
        AppHost.waitFor { found != null }
        assertEquals(listOf("Türkü Radyo", "Türkü Sohbetleri"), titles(found))
        // The podcast result is browsable (it opens its episodes), not playable.
        assertEquals(MediaItem.FLAG_BROWSABLE, found!![1].flags)

        // "play türkü on Country Radios": the first station found plays
        car.mediaController.transportControls.playFromSearch("türkü", null)
        AppHost.waitFor { car.mediaController.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("Türkü Radyo", car.mediaController.metadata.getText(MediaMetadataCompat.METADATA_KEY_TITLE).toString())
    }

    @Test
    fun anUnknownNodeIsAnErrorAndAnEpisodeIdWithoutItsPodcastPlaysNothing() {
        assertNull(children("NAV_SOMETHING_ELSE"))

        car.mediaController.transportControls.playFromMediaId("PodcastEpisode:1", null)
        // A failed play publishes nothing to wait for, so the test idles a fixed second and then
        // expects no metadata.
        AppHost.idle(Duration.ofSeconds(1))
        assertNull(car.mediaController.metadata)
    }
}
