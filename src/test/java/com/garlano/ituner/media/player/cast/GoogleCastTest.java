package com.garlano.ituner.media.player.cast;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.PlaybackStubs;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.tordato.countryradios.screens.player.PlayerActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Cast as the app has it: the player's cast button stays hidden and the media service's remote
 * (cast) player never connects, so a picked station plays on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleCastTest {

    @Rule
    public final PlaybackStubs stubs = new PlaybackStubs();
    private MyMediaBrowserConnection connection;

    @After
    public void tearDown() {
        if (connection != null) {
            connection.disconnect();
        }
        // Disconnects first, then destroys bound services, so the next test does not find a media
        // service still running.
        AppHost.destroyBoundServices();
    }

    @Test
    public void thePlayerHidesTheCastButtonAndPlaysOnTheDevice() throws Exception {
        AppHost.installProviders();
        MyApplication app = MyApplication.getInstance();
        connection = new MyMediaBrowserConnection(app, MediaService2.class);
        connection.connect();
        // Commands need the controller, which exists only once the browser connection completes.
        AppHost.waitFor(() -> connection.getMediaController() != null);
        // what the main screen does with a picked station: the play command, then the player screen
        connection.getMediaController().sendCommand("COMMAND_PLAY_NEW_ITEM",
                MapActivityToService.toCommandBundle(app, Radio.get(app.getDaoSession(), 1003), "HOMETAB:TOP"), null);
        // INVISIBLE rather than GONE: the hidden button still keeps its place in the layout.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.ib_sp_chromecast).getVisibility());

        // A null playback state means the session has not reported yet, so it counts as not
        // playing.
        AppHost.waitFor(() -> connection.getMediaController().getPlaybackState() != null
                && connection.getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
