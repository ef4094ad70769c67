// Host glue: the Android system's media session service, which Robolectric leaves out, so that a
// MediaController's commands and transport controls reach no session. These shadows (registered in
// src/test/resources/robolectric.properties) hand them to the session of this process whose token
// the controller holds, and the session's metadata to its controllers, as the system's session
// service does. Playback states need no help: the compat controller reads them from the session's
// own binder.
package com.tordato.stubs.start;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaSessionRouting {

    private static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
    private static final List<Controller> CONTROLLERS = new CopyOnWriteArrayList<>();

    private static Session sessionOf(MediaController controller) {
        for (Session session : SESSIONS) {
            if (session.session.getSessionToken().equals(controller.getSessionToken())) {
                return session;
            }
        }
        throw new IllegalStateException("no session for " + controller.getSessionToken());
    }

    /** Calls the session callback method (onCommand, onPlay, ...) as the session service would. */
    private static void call(MediaController controller, String method, ClassParameter<?>... args) {
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 3];
        all[0] = from(String.class, RuntimeEnvironment.getApplication().getPackageName());
        all[1] = from(int.class, Process.myPid());
        all[2] = from(int.class, Process.myUid());
        System.arraycopy(args, 0, all, 3, args.length);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(sessionOf(controller).session, "mCbStub"), method, all);
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;
        private MediaMetadata metadata;

        @Implementation
        protected void __constructor__(Context context, String tag, Bundle sessionInfo) {
            Shadow.invokeConstructor(MediaSession.class, session,
                    from(Context.class, context), from(String.class, tag), from(Bundle.class, sessionInfo));
            SESSIONS.add(this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            for (Controller controller : CONTROLLERS) {
                if (session.getSessionToken().equals(controller.controller.getSessionToken())) {
                    controller.executeOnMetadataChanged(metadata);
                }
            }
        }

        @Resetter
        public static void forget() {
            SESSIONS.clear();
            CONTROLLERS.clear();
            ShadowMediaSession.reset();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(this);
        }

        @Implementation
        protected MediaMetadata getMetadata() {
            return sessionOf(controller).metadata;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            // Unlike MediaController, which throws IllegalArgumentException for a null or empty
            // command, this passes any command on to the session.
            call(controller, "onCommand", from(String.class, command), from(Bundle.class, args), from(ResultReceiver.class, cb));
        }

        /** A media button (the notification's actions, through the media-button receiver). */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // This returns true for any event, even a null one or a key that is not a media key.
            // MediaController throws on null and returns false for keys that are not media-session
            // keys.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
            call(controller, "onMediaButtonFromController", from(Intent.class, button));
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class TransportControls {
        @RealObject
        private MediaController.TransportControls controls;

        private MediaController controller() {
            return ReflectionHelpers.getField(controls, "this$0");
        }

        @Implementation
        protected void play() {
            call(controller(), "onPlay");
        }

        @Implementation
        protected void pause() {
            call(controller(), "onPause");
        }

        @Implementation
        protected void stop() {
            call(controller(), "onStop");
        }

        @Implementation
        protected void seekTo(long position) {
            call(controller(), "onSeekTo", from(long.class, position));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            call(controller(), "onPlayFromMediaId", from(String.class, mediaId), from(Bundle.class, extras));
        }

        @Implementation
        protected void playFromSearch(String query, Bundle extras) {
            // A null query reaches onPlayFromSearch as null here; MediaController passes an empty
            // string instead.
            call(controller(), "onPlayFromSearch", from(String.class, query), from(Bundle.class, extras));
        }
    }
}
