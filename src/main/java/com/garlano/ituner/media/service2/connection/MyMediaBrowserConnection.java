/*
 * Wraps a MediaBrowserCompat connection to the given MediaBrowserServiceCompat and passes the
 * session's metadata and playback updates on to registered listeners. connect() builds the browser
 * once and starts connecting. When ConnectionCallback reports onConnected, a MediaControllerCompat
 * is built from the session token, MediaEventsCallback is registered on it, and the optional
 * ConnectionListener receives that controller. MediaEventsCallback forwards each change to every
 * DataListener in the order they were added. disconnect() unregisters the callback and drops both
 * the controller and the browser, so a later connect() builds a fresh browser.
 */
package com.garlano.ituner.media.service2.connection;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

public class MyMediaBrowserConnection {

    public static final String TAG = MyMediaBrowserConnection.class.getSimpleName();

    public final Context context;
    public final Class<? extends MediaBrowserServiceCompat> serviceClass;

    /**
     * Null until connect() and set back to null by disconnect(); connect() uses the null check to
     * avoid building a second browser.
     */
    public MediaBrowserCompat mediaBrowser;
    /**
     * Set only in onConnected and cleared by releaseMediaController, so getMediaController returns
     * null whenever no session is attached.
     */
    public MediaControllerCompat mediaController;

    public ConnectionCallback connectionCallback;
    public MediaEventsCallback mediaEventsCallback;

    public ConnectionListener externalListener;
    /**
     * Duplicates are not checked, so a listener added twice is called twice for each event.
     */
    public final List<DataListener> dataListeners;

    public MyMediaBrowserConnection(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.connectionCallback = new ConnectionCallback();
        this.mediaEventsCallback = new MediaEventsCallback();
        this.dataListeners = new ArrayList<>();
    }

    public void addMediaControllerListener(DataListener listener) {
        this.dataListeners.add(listener);
        // If a session is already attached, the new listener gets the current state and metadata
        // at once instead of waiting for the next change; before connection it only receives later
        // events.
        if (this.mediaController != null) {
            listener.onPlaybackStateChanged(this.mediaController.getPlaybackState());
            listener.onMetadataChanged(this.mediaController.getMetadata());
        }
    }

    private void createMediaController() {
        try {
            // The session token is only available once the browser is connected, which is why this
            // runs from onConnected; a failure is rethrown unchecked, so it escapes onConnected.
            this.mediaController = new MediaControllerCompat(context, this.mediaBrowser.getSessionToken());
        } catch (Exception rex) {
            rex.printStackTrace();
            throw new RuntimeException(rex);
        }

        this.mediaController.registerCallback(this.mediaEventsCallback);
    }

    private void notifyDataListeners(ListenerCommand command) {
        for (DataListener dataListener : this.dataListeners) {
            command.execute(dataListener);
        }
    }

    private void releaseMediaController() {
        if (this.mediaController == null)
            return;

        // Unregistering before dropping the reference stops the old controller from pushing events
        // to listeners after release.
        this.mediaController.unregisterCallback(this.mediaEventsCallback);
        this.mediaController = null;
    }

    private void resetPlayerState() {
        notifyDataListeners(new ListenerCommand() {
            @Override
            public void execute(DataListener listener) {
                // A null playback state tells each listener that there is no current player state.
                listener.onPlaybackStateChanged(null);
            }
        });
    }

    ///////// publics
    public void connect() {
        Log.d(TAG, "connect()");
        // While a browser exists, further calls do nothing until disconnect() clears it.
        if (this.mediaBrowser == null) {
            this.mediaBrowser = new MediaBrowserCompat(this.context, new ComponentName(this.context, this.serviceClass), this.connectionCallback, null);
            this.mediaBrowser.connect();
        }
    }

    public void disconnect() {
        Log.d(TAG, "disconnect()");
        // The controller's callback is removed before the browser disconnects, so no events arrive
        // during teardown.
        releaseMediaController();

        if (this.mediaBrowser != null) {
            this.mediaBrowser.disconnect();
            this.mediaBrowser = null;
        }
    }

    public MediaControllerCompat getMediaController() {
        return this.mediaController;
    }

    public boolean isConnected() {
        // False before connect(), after disconnect(), and while the browser is still connecting.
        return this.mediaBrowser != null && this.mediaBrowser.isConnected();
    }

    public void setConnectionListener(ConnectionListener externalListener) {
        this.externalListener = externalListener;
    }

    ///////// inner
    public final class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        private ConnectionCallback() {
        }

        @Override
        public void onConnected() {
            // The controller is built first so that the external listener below receives a
            // non-null controller.
            createMediaController();

            if (externalListener != null)
                externalListener.onConnected(mediaController);
        }

        @Override
        public void onConnectionSuspended() {
            // Nothing to do
        }

        @Override
        public void onConnectionFailed() {
            // Nothing to do
        }

    }

    /**
     * Each override wraps its event in a ListenerCommand and passes it to notifyDataListeners, so
     * every DataListener sees the same value.
     */
    public final class MediaEventsCallback extends MediaControllerCompat.Callback {

        private MediaEventsCallback() {
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            notifyDataListeners(new ListenerCommand() {
                @Override
                public void execute(DataListener listener) {
                    listener.onMetadataChanged(metadata);
                }
            });
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            notifyDataListeners(new ListenerCommand() {
                @Override
                public void execute(DataListener listener) {
                    listener.onPlaybackStateChanged(state);
                }
            });
        }

        @Override
        public void onSessionDestroyed() {
            // Listeners are cleared to a null state before the external listener hears about the
            // disconnect.
            resetPlayerState();
            if (externalListener != null)
                externalListener.onDisconnected();
        }

    }

    ///////// inner: listeners
    public interface ConnectionListener {
        /**
         * The no-argument form does nothing by default, so only onDisconnected has to be
         * implemented; an implementer that overrides neither onConnected form ignores connections.
         */
        default void onConnected() {}
        /** The newer screens' form, handed the controller just built; the older ones keep onConnected(). */
        default void onConnected(MediaControllerCompat mediaController) { onConnected(); }
        void onDisconnected();
    }

    public interface DataListener {
        void onMetadataChanged(MediaMetadataCompat metadata);
        void onPlaybackStateChanged(PlaybackStateCompat state);
    }

    /**
     * One action applied in turn to each DataListener by notifyDataListeners.
     */
    public interface ListenerCommand {
        void execute(DataListener listener);
    }

}
