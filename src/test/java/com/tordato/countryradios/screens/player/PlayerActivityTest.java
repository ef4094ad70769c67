package com.tordato.countryradios.screens.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.PlaybackStubs;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.ituner.repositories.PodcastsRepository;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.metadata.MetadataServer;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The player screen as the main screen opens it for a picked station, with what the media service
 * and the metadata and song look-up stubs make of the stream's titles.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public final PlaybackStubs stubs = new PlaybackStubs();
    private MetadataServer metadata;
    private DaoSession session;
    private MyMediaBrowserConnection connection;

    @Before
    public void setUp() throws Exception {
        metadata = MetadataServer.start();
        session = MyApplication.getInstance().getDaoSession();
        AppHost.installProviders();
        // The controller is null until the browser connection completes, which is why setUp waits
        // for it.
        connection = new MyMediaBrowserConnection(RuntimeEnvironment.getApplication(), MediaService2.class);
        connection.connect();
        AppHost.waitFor(() -> connection.getMediaController() != null);
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order.
        connection.disconnect();
        AppHost.destroyBoundServices();
        metadata.stop();
    }

    private MediaControllerCompat controller() {
        return connection.getMediaController();
    }

    /** Picks the playable in the main screen, as its lists do, and opens the player it starts. */
    private PlayerActivity pick(Playable playable) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(Duration.ZERO);
        // "HOMETAB:TOP" is the source tag the item is picked under, as from the home tab's top
        // list.
        main.getViewModel().userClickedItem(playable, "HOMETAB:TOP");
        // The player is the activity the pick started; waiting for STATE_PLAYING means every test
        // starts with the stream running.
        PlayerActivity player = (PlayerActivity) AppHost.openStartedActivity();
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        return player;
    }

    private void waitForState(int state) throws InterruptedException {
        // The playback state can still be null before the service's first update, so it is checked
        // before reading it.
        AppHost.waitFor(() -> controller().getPlaybackState() != null && controller().getPlaybackState().getState() == state);
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 34; this is null while none is showing.
        return shadowOf(manager).getNotification(34);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int image(PlayerActivity player, int id) {
        // Compares the resource id the drawable was created from, so an icon change shows up as a
        // different id.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPickedStationShowsTheSongOfItsStreamInThePlayerAndTheNotification() throws Exception {
        PlayerActivity player = pick(Radio.get(session, 1003));

        // The player shows "title — artist", while the notification at the check below shows
        // "artist — title" for the same song.
        AppHost.waitFor(() -> text(player, R.id.tv_sp_detail_song_title).equals("First Türkü — Türkü Singer"));
        assertTrue(player.findViewById(R.id.song_info_wrapper).isShown());
        assertEquals("Türkü Radyo", text(player, R.id.tv_sp_detail_title));
        assertEquals("Türkü Singer — First Türkü", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.mytuner_vec_pause, image(player, R.id.ib_sp_detail_play));
        // the station has no picture: the background is the song's cover from the look-up, blurred
        AppHost.waitFor(() -> ((ImageView) player.findViewById(R.id.iv_sp_blurred_bg)).getDrawable() != null);
    }

    @Test
    public void aSongTheLookUpDoesNotKnowLeavesTheStationShownAndIsRecordedWithoutId() throws Exception {
        // The look-up does not know station 2001's stream title, "Porto Band - Fado Song".
        Radio porto = Radio.get(session, 2001);
        PlayerActivity player = pick(porto);

        // Waits on the session's raw metadata rather than on the view, because the view is
        // expected to stay unchanged; the idle then lets the screen catch up.
        AppHost.waitFor(() -> {
            MusicMetadata now = MapServiceToActivity.toMusicMetadata(controller().getMetadata());
            return now != null && "Porto Band - Fado Song".equals(now.getRawMetadata());
        });
        AppHost.idle(Duration.ZERO);
        assertFalse(player.findViewById(R.id.song_info_wrapper).isShown());
        assertEquals("", text(player, R.id.tv_sp_detail_song_title));
        assertEquals(porto.getSubTitle(player).toString(), notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An unknown song is still recorded, with song id 0 and the raw stream title kept.
        AppSongEvent heard = AppSongEvent.getAll(session).get(0);
        assertEquals(2001, heard.getRadio());
        assertEquals(0, heard.getSong());
        assertEquals("Porto Band - Fado Song", heard.getMetadata());
    }

    @Test
    public void theStarTogglesTheFavouriteAsTheServiceReplies() throws Exception {
        Radio radio = Radio.get(session, 1003);
        PlayerActivity player = pick(radio);
        assertEquals(R.drawable.mytuner_vec_star, image(player, R.id.ib_sp_station_favs));

        // The icon changes only once the service replies, so each click is followed by a wait, not
        // an immediate check.
        player.findViewById(R.id.ib_sp_station_favs).performClick();
        AppHost.waitFor(() -> image(player, R.id.ib_sp_station_favs) == R.drawable.mytuner_vec_star_filled);
        assertTrue(UserSelectedEntity.isFavorite(session, radio));

        player.findViewById(R.id.ib_sp_station_favs).performClick();
        AppHost.waitFor(() -> image(player, R.id.ib_sp_station_favs) == R.drawable.mytuner_vec_star);
        assertFalse(UserSelectedEntity.isFavorite(session, radio));
    }

    @Test
    public void theControlsPauseAndResumeSetTheVolumeShareAndOpenTheAlarm() throws Exception {
        PlayerActivity player = pick(Radio.get(session, 1003));

        player.findViewById(R.id.ib_sp_detail_play).performClick();
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        AppHost.waitFor(() -> image(player, R.id.ib_sp_detail_play) == R.drawable.mytuner_vec_play);
        player.findViewById(R.id.ib_sp_detail_play).performClick();
        waitForState(PlaybackStateCompat.STATE_PLAYING);

        SeekBar volume = player.findViewById(R.id.sb_volume);
        // The volume bar maps one to one onto the music stream's volume: progress 3 gives volume
        // 3.
        volume.setProgress(3);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.ib_sp_station_share).performClick();
        // Sharing goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT; its text is the station's name.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Türkü Radyo", send.getStringExtra(Intent.EXTRA_TEXT));

        player.findViewById(R.id.ib_sp_alarm).performClick();
        Intent alarm = shadowOf(player).getNextStartedActivity();
        assertEquals(SettingsDialogActivity.class.getName(), alarm.getComponent().getClassName());
        // The alarm button opens the settings dialog with only the alarm preferences, passed as
        // the XML resource under this extra key.
        assertEquals(R.xml.preferences_alarm_only, alarm.getIntExtra("SettingsActivity.EXTRA_PREFERENCES_RES", 0));
    }

    @Test
    public void anEpisodeShowsItsProgressAndSeeksWhereTheBarIsLeft() throws Exception {
        // The first episode of podcast 501 runs 2:00, that is 120_000 ms, shown once the progress
        // container appears.
        PlayerActivity player = pick(PodcastsRepository.getInstance().getEpisodesForPodcast(501, true).get(0));
        AppHost.waitFor(() -> player.findViewById(R.id.sp_rl_progress_container).isShown());
        assertEquals("2:00", text(player, R.id.tv_duration));

        SeekBar progress = player.findViewById(R.id.sb_playable_progress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(progress).getOnSeekBarChangeListener();
        // The seek is only sent when tracking stops; starting and stopping around setProgress
        // imitates a drag to 90_000 ms (1:30).
        listener.onStartTrackingTouch(progress);
        progress.setProgress(90_000);
        listener.onStopTrackingTouch(progress);
        // Checked as at least 90_000, since playback keeps moving the position on after the seek.
        AppHost.waitFor(() -> controller().getPlaybackState().getPosition() >= 90_000);
    }
}
