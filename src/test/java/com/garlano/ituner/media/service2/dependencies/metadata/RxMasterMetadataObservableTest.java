package com.garlano.ituner.media.service2.dependencies.metadata;

import static org.junit.Assert.assertEquals;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.tordato.stubs.metadata.MetadataServer;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * What the presenter hears for a station: the metadata API's song while it has one (asked again
 * every 15 s, here every second), then the stream's ICY titles, each looked up.
 */
@RunWith(RobolectricTestRunner.class)
public class RxMasterMetadataObservableTest {

    private MetadataServer server;
    /**
     * A concurrent list, because the subscription adds from scheduler threads while the test
     * thread polls its size.
     */
    private final List<MetadataResponse> heard = new CopyOnWriteArrayList<>();
    private Disposable subscription;
    /** The player's current ICY title, and who listens to its titles. */
    private String title = "";
    private MetadataListener listener;

    @Before
    public void setUp() throws Exception {
        server = MetadataServer.start();
        // Every computation-scheduler delay is divided by 15, so the 15 s polling runs each
        // second. tearDown resets it.
        RxJavaPlugins.setComputationSchedulerHandler(RxMasterMetadataObservableTest::fifteenTimesFaster);
    }

    @After
    public void tearDown() {
        // Set by observe(); every test calls it before finishing.
        subscription.dispose();
        RxJavaPlugins.reset();
        server.stop();
    }

    /**
     * Divides each delay by 15 in whole milliseconds: 15 s becomes 1_000 ms and 10 ms becomes 0.
     * Periodic work goes through schedule as well.
     */
    private static Scheduler fifteenTimesFaster(Scheduler real) {
        return new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = real.createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        return worker.schedule(run, unit.toMillis(delay) / 15, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public void dispose() {
                        worker.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return worker.isDisposed();
                    }
                };
            }
        };
    }

    /** A player whose titles the test sets; as the app's player, a new listener hears the current title. */
    private LocalRemotePlayer player() {
        // Every call returns null, so only methods returning an object or void can be called on
        // the proxy. One returning a primitive would throw.
        return (LocalRemotePlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{LocalRemotePlayer.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setMetadataListener")) {
                        listener = (MetadataListener) args[0];
                        // A null listener only clears; a new one hears the current title at once,
                        // as with the app's player.
                        if (listener != null) {
                            listener.onMetadataUpdate(title);
                        }
                    }
                    return null;
                });
    }

    private void observe(long radioId) {
        subscription = RxMasterMetadataObservable.observeMetadata(player(), radioId, "TR").subscribe(heard::add);
    }

    @Test
    public void theServersSongComesFirstOnceThenTheStreamsTitles() throws Exception {
        title = "Türkü Singer - First Türkü";
        observe(1001);

        // the server has the song for 3 s: asked three times, heard once; then the stream's title
        AppHost.waitFor(() -> heard.size() >= 2);
        assertEquals("Server Artist", heard.get(0).getArtist());
        assertEquals("Server Song", heard.get(0).getSong());
        assertEquals(Long.valueOf(9101), heard.get(0).getItunesSongId());
        assertEquals("Türkü Singer - First Türkü", heard.get(1).getRawMetadata());
        assertEquals("First Türkü", heard.get(1).getSong());
        // The ICY title splits at " - " into artist and song, and the song's lookup supplies the
        // artwork.
        assertEquals("https://itunes.apple.com/artwork/9001/400x400bb.png", heard.get(1).getArtworkUrl());
    }

    @Test
    public void emptyAndRepeatedTitlesAreNotLookedUp() throws Exception {
        observe(1003); // the server has nothing for it
        // The listener is set during subscription, asynchronously, so the test waits for it before
        // sending titles.
        AppHost.waitFor(() -> listener != null);

        // The repeat and the empty title are dropped, so four updates give exactly two responses.
        for (String next : new String[]{"Türkü Singer - First Türkü", "Türkü Singer - First Türkü", "", "Türkü Singer - Second Türkü"}) {
            listener.onMetadataUpdate(next);
        }
        AppHost.waitFor(() -> heard.size() >= 2);
        assertEquals("First Türkü", heard.get(0).getSong());
        assertEquals("Second Türkü", heard.get(1).getSong());
    }
}
