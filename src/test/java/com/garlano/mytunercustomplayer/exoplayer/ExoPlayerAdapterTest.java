package com.garlano.mytunercustomplayer.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garlano.mytunercustomplayer.AbstractMediaPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.tordato.stubs.start.AppHost;
import com.tordato.stubs.streams.AudioDecoders;
import com.tordato.stubs.streams.StreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerAdapterTest {

    private StreamServer server;
    private ExoPlayerAdapter player;
    private final List<String> events = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; baseUrl() reports the one it took.
        server = StreamServer.start(0);
        AudioDecoders.install();
        player = new ExoPlayerAdapter(RuntimeEnvironment.getApplication(), true);
        // Every ICY title the player reports is appended in order.
        player.setOnMetadataListener(titles::add);
        player.setOnStateListener(new AbstractMediaPlayer.OnStateListener() {
            public void onAudioSessionId(int sessionId) {}
            public void onBufferingUpdate(int percent) {}
            public void onCompletion() { events.add("completion"); }
            // Keeps the error type, which for a station that is down should be
            // ExoPlaybackException.TYPE_SOURCE.
            public void onError(String who, int what, int extra) { events.add("error " + what); }
            public void onPlayPauseChanged() {}
            public void onPrepared() { events.add("prepared"); }
            public void onSeekComplete() {}
        });
    }

    @After
    public void tearDown() {
        // The player is released before its server stops.
        player.release();
        server.stop();
    }

    @Test
    public void playsAStationStreamAndReportsItsIcyTitles() throws Exception {
        player.setDataSource(server.baseUrl() + "/streams/1", null, null, null);
        player.prepareAsync(true, -1);
        // Waits for both playback and the first title, since either can arrive first.
        AppHost.waitFor(() -> player.isPlaying() && !titles.isEmpty());
        assertEquals("prepared", events.get(0));
        assertEquals("Stub Artist - First Song", titles.get(0));
        // the stream's next title, 10 s of audio later
        AppHost.waitFor(() -> titles.size() > 1);
        // getIcyMetadata() holds the latest title, not the first.
        assertEquals("Stub Artist - Second Song", player.getIcyMetadata());

        player.pause();
        AppHost.waitFor(() -> !player.isPlaying());
        player.reset();
        // After reset the title is an empty string, not null.
        assertEquals("", player.getIcyMetadata());
    }

    @Test
    public void aStationThatIsDownReportsASourceError() throws Exception {
        player.setDataSource(server.baseUrl() + "/streams/3", null, null, null);
        player.prepareAsync(true, -1);
        AppHost.waitFor(() -> !events.isEmpty());
        assertEquals("error " + ExoPlaybackException.TYPE_SOURCE, events.get(0));
        assertFalse(player.isPlaying());
    }
}
