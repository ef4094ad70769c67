/*
 * Adapts an ExoPlayer instance to the AbstractMediaPlayer contract for playing a URL stream. The
 * constructor builds the player and three listener objects; prepareAsync attaches them, turns the
 * stored dataSource into a media source and starts loading, reset stops playback and detaches
 * them, and release destroys them along with the player. The nested listeners keep a
 * back-reference to the adapter, read and write its shared isPreparing flag and icyMetadata
 * string, and forward ExoPlayer events to the caller's OnStateListener and OnMetadataListener.
 * setDataSource must precede prepareAsync.
 */
package com.garlano.mytunercustomplayer.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.garlano.mytunercustomplayer.AbstractMediaPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerAdapter implements AbstractMediaPlayer {
    public static final String TAG = "ExoPlayerAdapter";
    /**
     * Sent as the HTTP User-Agent by every data source factory that buildMediaSourceFromUri
     * creates.
     */
    public static final String USER_AGENT = "MyTuner-ExoPlayerAdapter";

    public Context context;
    /**
     * Set by prepareAsync and cleared on the first READY, IDLE or ENDED state; while true, READY
     * triggers onPrepared and processed seeks are not reported as onSeekComplete.
     */
    public boolean isPreparing;

    /**
     * Last stream title received; emptied on prepare, reset and any playback state other than
     * READY or BUFFERING.
     */
    public String icyMetadata = "";
    /**
     * Stored by setDataSource and parsed into a Uri only when prepareAsync runs.
     */
    public String dataSource;

    public OnStateListener onState;
    public OnMetadataListener onMetadata;

    /**
     * Created once in initializePlayer, attached in prepareAsync, detached by reset, and destroyed
     * and nulled by release; each holds a back-reference to this adapter.
     */
    public ExoPlayerAudioListener audioListener;
    public ExoPlayerEventListener playerListener;
    public ExoPlayerMetadataListener metadataListener;

    public SimpleExoPlayer exoPlayer;

    /**
     * Instantiate media player adapter.
     *
     * @param context Context object to use.
     * @param disableVideo If {@code true}, all video renderers will be disabled. Useful for audio-only streaming.
     *
     * @see DefaultExtractorsFactory
     */
    public ExoPlayerAdapter(Context context, boolean disableVideo) {
        // context must be assigned before initializePlayer, which passes it to the renderers
        // factory and the player builder.
        this.context = context;
        isPreparing = false;

        initializePlayer(disableVideo);
    }

    /**
     * Returns a new MediaSource for the given URI, chosen by its inferred content type.
     *
     * @return A new MediaSource.
     */
    public static MediaSource buildMediaSourceFromUri(Uri uri) {
        // A fresh factory per call, with 8000 ms connect and read timeouts, no transfer listener,
        // and cross-protocol redirects (e.g. http to https) allowed by the final true.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(USER_AGENT, null, 8000, 8000, true);

        // The type comes from the URI path, e.g. a path ending in .m3u8 gives TYPE_HLS, .mpd gives
        // TYPE_DASH, and a plain stream such as /live.mp3 gives TYPE_OTHER.
        int contentType = Util.inferContentType(uri);
        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(getErrorHandlingPolicy())
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(getErrorHandlingPolicy())
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(getErrorHandlingPolicy())
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .setLoadErrorHandlingPolicy(getErrorHandlingPolicy())
                        .createMediaSource(uri);
            // Throwing here escapes prepareAsync after the listeners were registered and
            // isPreparing was set.
            default: {
                throw new IllegalStateException("Unsupported type: " + contentType);
            }
        }
    }

    /**
     * Removes internal player listeners.
     */
    private void destroyListeners() {
        // Each listener is detached, then has its adapter reference cleared, so a callback
        // arriving late finds a null adapter and returns without effect.
        exoPlayer.removeListener(playerListener);
        playerListener.onDestroy();
        playerListener = null;

        exoPlayer.removeMetadataOutput(metadataListener);
        metadataListener.onDestroy();
        metadataListener = null;

        exoPlayer.removeAudioListener(audioListener);
        audioListener.onDestroy();
        audioListener = null;
    }

    /**
     * Returns a new LoadErrorHandlingPolicy to use.
     */
    public static LoadErrorHandlingPolicy getErrorHandlingPolicy() {
        // A minimum retry count of 1 lets a failing load be retried at least once before the load
        // error propagates.
        return new DefaultLoadErrorHandlingPolicy(1);
    }

    /**
     * Initializes ExoPlayer.
     *
     * @param disableVideo if {@code true}, all video renderers are disabled.
     */
    private void initializePlayer(boolean disableVideo) {
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        // The allocator hands out buffers of C.DEFAULT_BUFFER_SEGMENT_SIZE bytes and, with
        // trimOnReset true, frees its memory when the load control resets.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .createDefaultLoadControl();

        /* Create ExoPlayer instance. */
        exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        if (disableVideo) {
            /* Get player parameter builder, so we can configure the TrackSelector.
               Turn off any track corresponding to TRACK_TYPE_VIDEO. */
            DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
            for (int i = 0; i < exoPlayer.getRendererCount(); i++) {
                if (exoPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {

                    /* Video renderer found, disable it (no-op if it's already disabled). */
                    builder.setRendererDisabled(i, true);
                }
            }

            /* Now we have local reference to the parameters builder, so we
               update the tracker selector. */
            trackSelector.setParameters(builder);
        }

        // The listeners are only built here; registerListeners in prepareAsync attaches them, so
        // none of their callbacks reach onState or onMetadata before the first prepare.
        playerListener = new ExoPlayerEventListener(this);
        metadataListener = new ExoPlayerMetadataListener(this);
        audioListener = new ExoPlayerAudioListener(this);

        // Loading alone never starts playback; prepareAsync or start sets this flag.
        exoPlayer.setPlayWhenReady(false);
    }

    /**
     * Register the associated listeners.
     */
    private void registerListeners() {
        exoPlayer.addListener(playerListener);
        exoPlayer.addMetadataOutput(metadataListener);
        exoPlayer.addAudioListener(audioListener);
    }

    /**
     * Set the OnState/OnMetadata listeners to null.
     */
    private void resetExternalListeners() {
        onState = null;
        onMetadata = null;
    }

    /**
     * Resets the icy metadata
     */
    private void resetMetadata() {
        icyMetadata = "";
    }

    /**
     * Unregister the associated listeners.
     */
    private void unregisterListeners() {
        // The listener objects keep their adapter reference, so a later prepareAsync can attach
        // the same instances again.
        exoPlayer.removeListener(playerListener);
        exoPlayer.removeMetadataOutput(metadataListener);
        exoPlayer.removeAudioListener(audioListener);

        // Clear the stored metadata.
        resetMetadata();
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }

    @Override
    public String getIcyMetadata() {
        return icyMetadata;
    }

    @Override
    public boolean isPlaying() {
        // Playing means READY with playWhenReady set: buffering while playWhenReady is true, or
        // READY while paused, both give false.
        return exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    @Override
    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void prepareAsync(boolean playWhenReady, long seekToPos) {
        // Listeners are attached and isPreparing is set before prepare, so the first READY from
        // this source is seen as completed preparation and fires onPrepared.
        resetMetadata();
        registerListeners();

        isPreparing = true;

        /* Try to bind data source, now it's only URLs... */
        Uri uri = Uri.parse(dataSource);

        MediaSource mediaSource = buildMediaSourceFromUri(uri);
        // With resetPosition and resetState both false the player keeps its window and timeline
        // state, and the seek below sets the start position.
        exoPlayer.prepare(mediaSource,false,false);

        // A negative position, e.g. -1, seeks with C.TIME_UNSET, the window's default start
        // position; 0 or more, e.g. 30000, starts 30 seconds in.
        if (seekToPos < 0) {
            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), C.TIME_UNSET);
        } else {
            exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), seekToPos);
        }

        // true begins playback once READY is reached; false leaves the prepared stream paused
        // until start.
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void release() {
        // Listeners are detached and the caller's callbacks dropped before the player is released,
        // so events from the release do not reach the caller.
        destroyListeners();
        resetExternalListeners();
        exoPlayer.release();
    }

    @Override
    public void reset() {
        // stop(true) also drops the media source and resets position, so playback needs a new
        // prepareAsync, which reuses the stored dataSource.
        exoPlayer.stop(true);
        exoPlayer.setPlayWhenReady(false);

        resetMetadata();
        unregisterListeners();
    }

    @Override
    public void seekTo(long seekToPos) {
        // Seeks within the current window only; unlike prepareAsync, a negative value is not
        // mapped to C.TIME_UNSET.
        exoPlayer.seekTo(exoPlayer.getCurrentWindowIndex(), seekToPos);
    }

    @Override
    public void setDataSource(String dataSource, String userAgent, String password, String tag) {
        this.dataSource = dataSource;
    }

    @Override
    public void setOnMetadataListener(OnMetadataListener onMetadataListener) {
        this.onMetadata = onMetadataListener;
    }

    @Override
    public void setOnStateListener(OnStateListener onStateListener) {
        this.onState = onStateListener;
    }

    @Override
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Forwards audio session id changes to onState; a null adapter or onState, e.g. after release,
     * drops the event.
     */
    public static class ExoPlayerAudioListener implements AudioListener {
        public ExoPlayerAdapter adapter;

        public ExoPlayerAudioListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            if (adapter != null && adapter.onState != null) {
                adapter.onState.onAudioSessionId(audioSessionId);
            }
        }

        public void onDestroy() {
            adapter = null;
        }
    }

    /**
     * Translates ExoPlayer state, error and seek events into OnStateListener calls, using the
     * adapter's isPreparing flag to tell preparation apart from later changes.
     */
    public static class ExoPlayerEventListener implements Player.EventListener {
        public final String TAG = ExoPlayerEventListener.class.getSimpleName();

        public ExoPlayerAdapter adapter;

        public ExoPlayerEventListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        public void onDestroy() {
            adapter = null;
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Each known error type is logged under its own label; any other type is not logged
            // but still reaches onError.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    Log.e(TAG, "TYPE_SOURCE", error);
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    Log.e(TAG, "TYPE_RENDERER", error);
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    Log.e(TAG, "TYPE_UNEXPECTED", error);
                    break;
                case ExoPlaybackException.TYPE_REMOTE:
                    Log.e(TAG, "TYPE_REMOTE", error);
                    break;
            }

            // onError receives this listener's class name as who, the ExoPlaybackException type as
            // what, and always 0 as extra.
            if (adapter != null && adapter.onState != null) {
                adapter.onState.onError(TAG, error.type, 0);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (adapter == null) {
                return;
            }

            // Keeping the title through BUFFERING means a rebuffer does not blank it; IDLE and
            // ENDED clear it.
            if (playbackState != Player.STATE_READY && playbackState != Player.STATE_BUFFERING) {
                adapter.resetMetadata();
            }

            switch (playbackState) {
                // IDLE, e.g. after an error or stop, ends preparation, so a later READY is not
                // reported as onPrepared.
                case Player.STATE_IDLE: {
                    adapter.isPreparing = false;
                    ExoPlaybackException error = adapter.exoPlayer.getPlayerError();
                    break;
                }

                // The first READY after prepareAsync fires onPrepared then onPlayPauseChanged;
                // later READY reports, such as after rebuffering or a playWhenReady toggle, fire
                // only onPlayPauseChanged.
                case Player.STATE_READY: {
                    if (adapter.isPreparing) {
                        adapter.isPreparing = false;
                        if (adapter.onState != null) {
                            adapter.onState.onPrepared();
                        }
                    }

                    if (adapter.onState != null) {
                        adapter.onState.onPlayPauseChanged();
                    }
                    break;
                }

                case Player.STATE_ENDED: {
                    adapter.isPreparing = false;
                    if (adapter.onState != null) {
                        adapter.onState.onCompletion();
                    }

                    break;
                }
            }
        }

        @Override
        public void onSeekProcessed() {
            // Seeks processed while isPreparing is true, like the one prepareAsync issues, are
            // logged but not forwarded as onSeekComplete.
            if (adapter != null) {
                Log.d(TAG, "onSeekProcessed() isPreparing => " + adapter.isPreparing);
                if (!adapter.isPreparing && adapter.onState != null) {
                    adapter.onState.onSeekComplete();
                }
            }
        }
    }

    public static class ExoPlayerMetadataListener implements MetadataOutput {

        public ExoPlayerAdapter adapter;

        public ExoPlayerMetadataListener(ExoPlayerAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * Only IcyInfo titles count, and a null title overwrites an earlier one: [IcyInfo 'A',
         * IcyInfo with null title] gives "", while [IcyInfo 'A', IcyInfo 'B'] gives "B".
         */
        public static String getIcyMetadataString(Metadata metadata) {
            String metaReturned = null;

            // The last ICY entry wins; other entry types are only logged.
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof IcyInfo) {
                    IcyInfo icyInfo = (IcyInfo) entry;
                    metaReturned = icyInfo.title;
                } else {
                    Log.w(TAG, "Unrecognized metadata format from ExoPlayer => " + entry.getClass().getName());
                }
            }

            if (metaReturned != null) {
                return metaReturned;
            } else {
                return "";
            }
        }

        public void onDestroy() {
            adapter = null;
        }

        /**
         * The title is stored and forwarded even when empty, so a metadata event without any
         * IcyInfo title clears what getIcyMetadata returns.
         */
        @Override
        public void onMetadata(Metadata metadata) {
            String stationTitle = getIcyMetadataString(metadata);
            if (adapter != null) {
                adapter.icyMetadata = stationTitle;

                if (adapter.onMetadata != null) {
                    adapter.onMetadata.onMetadataUpdate(stationTitle);
                }
            }
        }
    }
}
