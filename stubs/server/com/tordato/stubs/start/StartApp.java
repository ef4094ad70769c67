package com.tordato.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.stubs.metadata.MetadataServer;
import com.tordato.stubs.streams.AudioDecoders;
import com.tordato.stubs.streams.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.ContentApiStub;

/**
 * The README's start command (not a test: run with {@code mvn -B test -Dtest=StartApp}): starts
 * the content API and stream stubs, launches the manifest's launcher activity in Robolectric, lets
 * the splash and the services it starts finish, opens the screen it hands over to, lets the content
 * sync finish and prints the texts that screen shows; then picks the first station there, as a list
 * does, and prints what the media service plays and its notification shows once the metadata stub
 * has told what song plays, and the texts of the player screen the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentApiStub content = new ContentApiStub().start(Integer.getInteger("stub.port", 0));
        StreamServer streams = StreamServer.start(Integer.getInteger("streams.port", 0));
        MetadataServer metadata = MetadataServer.start();
        content.streamsAt(streams.baseUrl());
        AudioDecoders.install();
        System.setProperty(API.BASE_URL_PROPERTY, content.getBaseUrl());
        System.out.println("Content API stub: " + content.getBaseUrl() + "  stream stub: " + streams.baseUrl());

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        AppHost.installProviders();
        AppHost.refuseBindsIfUndeclared(com.garlano.ituner.media.service2.MediaService2.class);
        Robolectric.buildActivity(launcher, launch).setup();

        System.out.println("Ran: " + AppHost.runStartedServices(30_000));
        AppHost.idle(Duration.ofSeconds(3));
        Activity main = AppHost.openStartedActivity();
        if (main == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        System.out.println("Ran: " + AppHost.runStartedServices(60_000));
        AppHost.idle(Duration.ofSeconds(1));

        System.out.println("Screen: " + main.getClass().getName());
        for (String text : AppHost.visibleTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }

        Radio first = Radio.getTop(MyApplication.getInstance().getDaoSession(), 1).get(0);
        ((MainActivity) main).getViewModel().userClickedItem(first, "START");
        MyMediaBrowserConnection player = new MyMediaBrowserConnection(context, MediaService2.class);
        player.connect();
        AppHost.waitFor(() -> player.getMediaController() != null
                && PlaybackStateUtils.isPlaying(player.getMediaController().getPlaybackState()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Playing: " + first.getTitle(context) + " ("
                + PlaybackStateUtils.toStateString(player.getMediaController().getPlaybackState()) + ")");
        AppHost.waitFor(() -> !MapServiceToActivity.toMusicMetadata(player.getMediaController().getMetadata()).isEmpty());
        Notification shown = shadowOf(notifications).getNotification(ForegroundNotificationHelper.SERVICE_NOTIFICATION_ID);
        System.out.println("Notification: " + shown.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
        Activity playerScreen = AppHost.openStartedActivity();
        System.out.println("Screen: " + playerScreen.getClass().getName());
        for (String text : AppHost.visibleTexts(playerScreen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        player.disconnect();
        content.stop();
        streams.stop();
        metadata.stop();
    }
}
