package com.garlano.ituner.media.service2;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.tordato.stubs.start.AppHost;
import com.tordato.stubs.streams.AudioDecoders;
import com.tordato.stubs.streams.StreamServer;

import org.robolectric.RuntimeEnvironment;

import stubserver.ContentApiStub;

/**
 * The alarm's and the sleep timer's tests: the catalogue from the content stub, the stations'
 * streams, and a browser connection to the media service that shows what it plays.
 */
public class PlaybackHost {

    private final ContentApiStub content;
    private final StreamServer streams;
    private final MyMediaBrowserConnection connection;

    public PlaybackHost() throws Exception {
        // Port 0 picks a free port. The streams start before the content stub, whose stream URLs
        // point at them.
        streams = StreamServer.start(0);
        content = DataTestSupport.startStub().streamsAt(streams.baseUrl());
        DataTestSupport.openDatabase();
        // Construction fails if the catalogue cannot be loaded.
        assertTrue(API.updateRadios(MyApplication.getInstance().getDaoSession(), 0, "countryradios", "1.0", "tr_TR"));
        AudioDecoders.install();
        Context context = RuntimeEnvironment.getApplication();
        connection = new MyMediaBrowserConnection(context, MediaService2.class);
        connection.connect();
        // Blocks until the controller exists, so controller() is non-null once the constructor
        // returns.
        AppHost.waitFor(() -> connection.getMediaController() != null);
    }

    public MediaControllerCompat controller() {
        return connection.getMediaController();
    }

    public void waitForState(int state) throws InterruptedException {
        // A null state, before the session first reports, counts as not reached.
        AppHost.waitFor(() -> controller().getPlaybackState() != null && controller().getPlaybackState().getState() == state);
    }

    public void stop() {
        // Disconnects before the stubs stop.
        connection.disconnect();
        DataTestSupport.stopStub(content);
        streams.stop();
    }
}
