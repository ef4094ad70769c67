package com.garlano.ituner.media.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.tordato.countryradios.screens.SplashActivity;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.countryradios.screens.podcasts.PodcastDetailAdapter;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;
import com.tordato.stubs.streams.AudioDecoders;
import com.tordato.stubs.streams.StreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentApiStub;

/**
 * Playback through the media service as the app reaches it: the main screen's play command, and a
 * browser connection's transport controls and commands (as the player screen and the alarm use).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaService2Test {

    private ContentApiStub content;
    private StreamServer streams;
    private DaoSession session;
    private MyMediaBrowserConnection connection;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port. The streams start first because the content stub's stream URLs
        // point at their base URL.
        streams = StreamServer.start(0);
        content = DataTestSupport.startStub().streamsAt(streams.baseUrl());
        DataTestSupport.openDatabase();
        session = MyApplication.getInstance().getDaoSession();
        // Loads the catalogue; stations 1001 to 1004 and podcast 501 used below come from it.
        assertTrue(API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR"));
        // Installed before any test plays, so the player can decode the stub streams.
        AudioDecoders.install();
    }

    @After
    public void tearDown() {
        // Disconnects before bound services are destroyed and the stubs stop, so the service is
        // not left playing from a stopped server.
        if (connection != null) {
            connection.disconnect();
        }
        AppHost.destroyBoundServices();
        DataTestSupport.stopStub(content);
        streams.stop();
    }

    /**
     * Connects lazily, once per test; later calls reuse the connection. It waits until the
     * controller exists.
     */
    private MediaControllerCompat controller() throws InterruptedException {
        if (connection == null) {
            connection = new MyMediaBrowserConnection(RuntimeEnvironment.getApplication(), MediaService2.class);
            connection.connect();
            AppHost.waitFor(() -> connection.getMediaController() != null);
        }
        return connection.getMediaController();
    }

    /** Plays through the command the lists send, until the session is in the given state. */
    private void play(Playable playable, int until) throws InterruptedException {
        controller().sendCommand("COMMAND_PLAY_NEW_ITEM",
                MapActivityToService.toCommandBundle(RuntimeEnvironment.getApplication(), playable, "TEST"), null);
        waitForState(until);
    }

    private void play(long radioId, int until) throws InterruptedException {
        play(Radio.get(session, radioId), until);
    }

    /**
     * Reads connection directly, so controller() must already have run; play and stop do that.
     */
    private void waitForState(int state) throws InterruptedException {
        AppHost.waitFor(() -> {
            PlaybackStateCompat now = connection.getMediaController().getPlaybackState();
            return now != null && now.getState() == state;
        });
    }

    private void stop() throws InterruptedException {
        controller().getTransportControls().stop();
        waitForState(PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * Assumes the session has metadata; with none, this throws a NullPointerException.
     */
    private String sessionTitle() {
        return connection.getMediaController().getMetadata().getText(MediaMetadataCompat.METADATA_KEY_TITLE).toString();
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 34 is the media service's notification. It is null once removed, which several tests
        // assert.
        return shadowOf(manager).getNotification(34);
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aStationPickedInTheMainScreenPlaysWithItsNotification() throws Exception {
        // from the launcher, as the app starts: its providers and the splash's ads, which the screen uses
        AppHost.installProviders();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.runStartedServices(20_000);
        AppHost.idle(Duration.ofSeconds(2));
        MainActivity main = (MainActivity) AppHost.openStartedActivity();
        // Connects only after the main screen is open, so the main screen's own connection comes
        // first.
        controller(); // connected after the main screen's own connection
        main.getViewModel().userClickedItem(Radio.get(session, 1003), "HOMETAB:TOP");

        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Türkü Radyo", sessionTitle());
        assertEquals("Türkü Radyo", title(notification()));
        // the network probe (its hosts mapped to this machine) answered before the stream played
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Taps the notification's button with this label (it goes through the media-button receiver). */
    private static void tap(int label) throws Exception {
        // Matches on the action's label against the localized string; an unmatched label throws an
        // AssertionError naming it.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(RuntimeEnvironment.getApplication().getString(label))) {
                action.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no button " + RuntimeEnvironment.getApplication().getString(label));
    }

    @Test
    public void pauseResumeAndStop() throws Exception {
        play(1003, PlaybackStateCompat.STATE_PLAYING);

        controller().getTransportControls().pause();
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals("Türkü Radyo", title(notification()));

        controller().getTransportControls().play();
        waitForState(PlaybackStateCompat.STATE_PLAYING);

        tap(R.string.content_description_player_pause);
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        tap(R.string.content_description_player_play);
        waitForState(PlaybackStateCompat.STATE_PLAYING);

        stop();
        // Stopping removes the notification, possibly later than the state change, hence the wait.
        AppHost.waitFor(() -> notification() == null);
    }

    @Test
    public void anEpisodePlaysAndSeeks() throws Exception {
        // With the second argument true, the first listed episode is "Bölüm 2".
        PodcastEpisode episode = PodcastsRepository.getInstance().getEpisodesForPodcast(501, true).get(0);
        play(episode, PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Bölüm 2", sessionTitle());

        controller().getTransportControls().seekTo(5000);
        AppHost.waitFor(() -> connection.getMediaController().getPlaybackState().getPosition() >= 5000);
    }

    @Test
    public void anEpisodeOfAPodcastsListPlaysTheNextAtItsEndAndTheLastJustEnds() throws Exception {
        // the podcast's screen lists its episodes, which links each to the next
        List<PodcastEpisode> episodes = PodcastsRepository.getInstance().getEpisodesForPodcast(501, true);
        // Without the adapter linking the episodes, the end of one episode does not start the
        // next.
        new PodcastDetailAdapter(RuntimeEnvironment.getApplication()).addItems(episodes);
        play(episodes.get(0), PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Bölüm 2", sessionTitle());

        // Seeking to 119 s makes the first episode end; the next one, "Bölüm 1", must then be
        // playing.
        controller().getTransportControls().seekTo(119_000);
        AppHost.waitFor(() -> sessionTitle().equals("Bölüm 1")
                && connection.getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // "Bölüm 1" is the last in the list. At its end the state goes to NONE, the title stays
        // and the notification is removed.
        controller().getTransportControls().seekTo(119_000);
        waitForState(PlaybackStateCompat.STATE_NONE);
        assertEquals("Bölüm 1", sessionTitle());
        assertNull(notification());
    }

    @Test
    public void aStationWhoseFirstStreamFailsPlaysItsNextStream() throws Exception {
        play(1001, PlaybackStateCompat.STATE_PLAYING);
        stop();

        List<String> events = new ArrayList<>();
        for (AppPlaybackEvent event : AppPlaybackEvent.getAll(session)) {
            // Each recorded attempt reads "<stream id> <success>", e.g. "10011 false".
            events.add(event.getStream() + " " + event.getSuccess());
        }
        // Stream 10011 failed at least once, and the last attempt recorded is 10012 succeeding.
        assertTrue(events.toString(), events.contains("10011 false"));
        assertEquals("10012 true", events.get(events.size() - 1));
    }

    @Test
    public void aStationWhoseStreamsAllFailEndsInError() throws Exception {
        // Every stream of 1002 fails: the state ends in ERROR, no notification stays, and the
        // rater is told of a stream error.
        play(1002, PlaybackStateCompat.STATE_ERROR);
        assertNull(notification());
        assertTrue(MyApplication.getInstance().getAppUsageTrackerModule().hasRaterReceivedStreamError());
    }

    @Test
    public void anUnavailableStationPlaysTheWarningThenARelatedStation() throws Exception {
        // Station 1004 first reports ERROR under its own title, while the warning sound plays.
        play(1004, PlaybackStateCompat.STATE_ERROR);
        assertEquals("Kapalı Radyo", sessionTitle());

        // the warning sound lasts 1 s; then a station of the same genre plays
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Türkü Radyo", sessionTitle());
    }

    @Test
    public void audioFocusLossPausesAndItsReturnResumes() throws Exception {
        play(1003, PlaybackStateCompat.STATE_PLAYING);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the last focus request, so playback must have requested focus
        // first.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss pauses; the gain that follows resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitForState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void theAlarmPlaysTheStationHeardLast() throws Exception {
        play(1003, PlaybackStateCompat.STATE_PLAYING);
        stop();

        // The command carries no bundle; the service itself picks the station heard last.
        controller().sendCommand("COMMAND_PLAY_ALARM", null, null);
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Türkü Radyo", title(notification()));
    }

    @Test
    public void withoutANetworkThePlayerSaysSo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network. Playback still reaches PLAYING from the local
        // stub, and a toast reports it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        play(1003, PlaybackStateCompat.STATE_PLAYING);
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
