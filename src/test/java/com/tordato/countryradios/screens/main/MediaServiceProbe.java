package com.tordato.countryradios.screens.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.session.mapping.MapKeys;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: answers the app's binds to MediaService2 with a media session, so the app's
 * controllers connect; with {@link RecordingController} as a shadow, the commands the app sends
 * are recorded as "COMMAND Type:id source" (Robolectric has no session service to carry them).
 */
public class MediaServiceProbe extends MediaBrowserServiceCompat {

    public static final List<String> commands = new ArrayList<>();
    /** How many controllers asked to connect. */
    public static int connections;

    /** Held here: the service's binder reaches it only through a weak reference. */
    private static MediaServiceProbe service;

    public static void install() {
        commands.clear();
        connections = 0;
        service = Robolectric.buildService(MediaServiceProbe.class).create().get();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MediaService2.class),
                service.onBind(new Intent(SERVICE_INTERFACE)));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setSessionToken(new MediaSessionCompat(this, "probe").getSessionToken());
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        connections++;
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Implements(MediaController.class)
    public static class RecordingController extends ShadowMediaController {
        @Implementation
        protected void sendCommand(String command, Bundle extras, ResultReceiver cb) {
            commands.add(command + " " + extras.getString(MapKeys.BUNDLE_EXTRA_OBJECT_TYPE) + ":"
                    + extras.getLong(MapKeys.BUNDLE_EXTRA_OBJECT_ID) + " " + extras.getString(MapKeys.BUNDLE_EXTRA_STATISTICS_OPEN_SOURCE));
        }
    }
}
