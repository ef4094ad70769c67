/*
 * A media-player-style interface for casting in which every call is accepted and ignored. Setters,
 * transport controls, reset and release do nothing. Position and duration report -1, and isPlaying
 * reports false. The connection-status stream never emits. Callers can build a DataSourceInfo and
 * register a MediaPlayerListener, but no method here reads the data source or calls the listener.
 */
package com.garlano.coreprovider.cast;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.internal.operators.observable.ObservableNever;
import io.reactivex.plugins.RxJavaPlugins;

public class GoogleCastMediaPlayer {

    public static final String TAG = "GoogleCastMediaPlayer";

    public GoogleCastMediaPlayer(Context context) {
    }

    public void setMediaListener(MediaPlayerListener listener) {
    }

    public void setDataSource(DataSourceInfo dataSourceInfo, boolean autostart, long startTime) {
    }

    /**
     * Always -1, since no playback state is kept; getDuration reports the same value.
     */
    public long getCurrentPosition() {
        return -1;
    }

    public void start() {
    }

    public void pause() {
    }

    public void seekTo(long miliseconds) {
    }

    public void reset() {
    }

    public long getDuration() {
        return -1;
    }

    public boolean isPlaying() {
        return false;
    }

    public void release() {
    }

    public interface MediaPlayerListener {
        void onPrepared();

        void onBufferingUpdate(int bufferingRemainingTimeInSeconds);

        void onError(int framework_err, int impl_err);

        void onCompletion();

        void onSeekComplete();

        void onPlayPauseChanged();
    }

    public enum ConnectionStatus {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public Observable<ConnectionStatus> observeConnectionStatus() {
            // ObservableNever.INSTANCE never emits, completes or errors. The double cast reuses
            // that shared raw-typed instance as an Observable of ConnectionStatus, and onAssembly
            // lets any installed RxJava assembly hook wrap it, as Observable.never() does.
            return RxJavaPlugins.onAssembly((Observable<ConnectionStatus>) (Observable<?>) ObservableNever.INSTANCE);
    }

    /**
     * Holder for the four strings that describe what to cast; the fields are public and mutable,
     * so direct access and the getters see the same values.
     */
    public static class DataSourceInfo {
        public String streamUrl;
        public String title;
        public String subtitle;
        public String imageUrl;

        public DataSourceInfo(String streamUrl, String title, String subtitle, String imageUrl) {
            this.streamUrl = streamUrl;
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
