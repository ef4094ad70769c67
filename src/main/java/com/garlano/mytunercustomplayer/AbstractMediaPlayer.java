/*
 * Declares the playback contract: a caller sets a data source and listeners, prepares
 * asynchronously, then starts, pauses, seeks, resets or releases, while OnStateListener reports
 * lifecycle events and OnMetadataListener reports stream-title text.
 */
package com.garlano.mytunercustomplayer;

public interface AbstractMediaPlayer {
    long getCurrentPosition();
    long getDuration();

    String getIcyMetadata();

    boolean isPlaying();

    void pause();

    void prepareAsync(boolean playWhenReady, long positionMs);

    void release();

    void reset();

    void seekTo(long positionMs);

    void setDataSource(String dataSource, String mimeType, String sslPass, String mediaType);

    void setOnMetadataListener(OnMetadataListener metadataListener);

    void setOnStateListener(OnStateListener stateListener);

    void start();

    /**
     * Receives stream-title text whenever the player delivers new stream metadata.
     */
    interface OnMetadataListener {
        void onMetadataUpdate(String data);
    }

    interface OnStateListener {
        void onAudioSessionId(int sessionId);

        void onBufferingUpdate(int percent);

        void onCompletion();

        void onError(String who, int what, int extra);

        void onPlayPauseChanged();

        void onPrepared();

        void onSeekComplete();
    }
}
