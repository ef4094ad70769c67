/*
 * Receives ExoPlayer analytics callbacks for one VideoTest and turns a chosen subset of them into
 * named events recorded on it, while the other callbacks are only logged or ignored. A recording
 * callback builds a list of ResultData.Entry values, usually starting from
 * EventListBuilder.newList(mVideoTest). It adds the values specific to that callback, then appends
 * the shared entries from VideoTest.eventTimeEntries or VideoTest.loadEventEntries, and hands the
 * list to mVideoTest.recordEvent under a fixed upper-case name. A few callbacks act on the test
 * directly instead: player errors go to reportPlayerError, video size goes to setVideoSize, and
 * playing-state changes are also sent to the session as a message. The only instance state is the
 * VideoTest reference given at construction.
 */
package com.welnevo.sdk.common.measurements.videotest;

import android.os.Bundle;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnevo.VideoTestSession;
import com.welnevo.ResultData;
import com.welnevo.Logger;
import com.welnevo.VideoTest;
import com.welnevo.EventListBuilder;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSourceEventListener$LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener$MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExoPlayerAnalyticsListener implements AnalyticsListener, Serializable {
    /**
     * Fixed serialization id; mVideoTest is the only instance field written along with this
     * listener.
     */
    private static final long serialVersionUID = 387481748713984153L;
    /**
     * Label passed to Logger.log by every callback here that logs, so all lines from this listener
     * share one tag.
     */
    private static final String TAG = "ExoPlayerAnalyticsListener";
    /**
     * Destination of every recorded event, error and video size, and never reassigned after
     * construction. onIsPlayingChanged casts it to VideoTestSession, so the test given here must
     * be a session by the time that callback fires, or the cast throws ClassCastException.
     */
    private VideoTest mVideoTest;

    public ExoPlayerAnalyticsListener(@NonNull VideoTest videoTest) {
        mVideoTest = videoTest;
    }

    /**
     * Left empty: each event this listener cares about is handled in its own per-event callback
     * below.
     */
    @Override
    public void onEvents(@NonNull Player player, Events events) {

    }

    @Override
    public void onAudioAttributesChanged(@NonNull EventTime eventTime, AudioAttributes audioAttributes) {
        // Logs eventTime.realtimeMs rather than the whole EventTime; nothing is recorded for audio
        // attributes.
        Logger.log(TAG, "onAudioAttributesChanged() called with: eventTime = [" + eventTime.realtimeMs + "], audioAttributes = [" + audioAttributes + "]");
    }

    @Override
    public void onStaticMetadataChanged(@NonNull EventTime eventTime, List<Metadata> metadataList) {

    }

    @Override
    public void onAudioSessionIdChanged(@NonNull EventTime eventTime, int audioSessionId) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(@NonNull EventTime eventTime, boolean skipSilenceEnabled) {
        Logger.log(TAG, "onSkipSilenceEnabledChanged() called with: eventTime = [" + eventTime + "], skipSilenceEnabled = [" + skipSilenceEnabled + "]");
    }

    /**
     * Same LOAD_CANCELED recording as the LoadEventInfo overload below, but taking the
     * MediaSourceEventListener$ parameter types; the two bodies have to stay alike for both to
     * produce identical events.
     */
    public void onLoadCanceled(@NonNull EventTime eventTime, MediaSourceEventListener$LoadEventInfo loadEventInfo, MediaSourceEventListener$MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadCanceled() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        // Starts from the list EventListBuilder builds for mVideoTest, so any entries it supplies
        // come before the callback's own values.
        ArrayList list = EventListBuilder.newList(mVideoTest);
        // eventTime is handed to loadEventEntries together with the load info and media data,
        // which is why load events have no separate eventTimeEntries call.
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_CANCELED", list);
    }

    /**
     * Cancellation is recorded alongside LOAD_COMPLETED and LOAD_ERROR, giving a LOAD_STARTED
     * event outcomes to match against in the recorded data.
     */
    @Override
    public void onLoadCanceled(@NonNull EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadCanceled() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_CANCELED", list);
    }

    /**
     * MediaSourceEventListener$ form of onLoadCompleted below; builds the same LOAD_COMPLETED
     * entries.
     */
    public void onLoadCompleted(@NonNull EventTime eventTime, MediaSourceEventListener$LoadEventInfo loadEventInfo, MediaSourceEventListener$MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadCompleted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_COMPLETED", list);
    }

    /**
     * Records LOAD_COMPLETED with only the load entries; any timing or size details come from what
     * loadEventEntries extracts.
     */
    @Override
    public void onLoadCompleted(@NonNull EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadCompleted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_COMPLETED", list);
    }

    /**
     * MediaSourceEventListener$ form of onLoadStarted below, with the same LOAD_STARTED entries.
     */
    public void onLoadStarted(@NonNull EventTime eventTime, MediaSourceEventListener$LoadEventInfo loadEventInfo, MediaSourceEventListener$MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadStarted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_STARTED", list);
    }

    /**
     * All four load callbacks (started, completed, canceled, error) share the loadEventEntries
     * layout, so their events line up field for field.
     */
    @Override
    public void onLoadStarted(@NonNull EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onLoadStarted() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        mVideoTest.recordEvent("LOAD_STARTED", list);
    }

    /**
     * Playlist transitions are neither logged nor recorded.
     */
    @Override
    public void onMediaItemTransition(@NonNull EventTime eventTime, @Nullable MediaItem mediaItem, @Player.MediaItemTransitionReason int reason) {

    }

    /**
     * Records POSITION_DISCONTINUITY with the reason int exactly as the player reports it,
     * followed by the event time entries.
     */
    @Override
    public void onPositionDiscontinuity(@NonNull EventTime eventTime, @Player.PositionDiscontinuityReason int reason) {
        Logger.log(TAG, "onPositionDiscontinuity() called with: eventTime = [" + eventTime.realtimeMs + "], reason = [" + reason + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        // REASON goes in before the time entries, the same order the other recording callbacks
        // use: callback-specific values first, shared time values last.
        list.add(new ResultData.Entry("REASON", reason));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("POSITION_DISCONTINUITY", list);
    }

    @Override
    public void onUpstreamDiscarded(@NonNull EventTime eventTime, MediaLoadData mediaLoadData) {

    }

    /**
     * Only logged; audio decoder setup time does not become an event, unlike
     * onVideoDecoderInitialized.
     */
    @Override
    public void onAudioDecoderInitialized(@NonNull EventTime eventTime, String decoderName, long initializationDurationMs) {
        Logger.log(TAG, "onAudioDecoderInitialized() called with: eventTime = [" + eventTime + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");
    }

    @Override
    public void onAudioDecoderReleased(@NonNull EventTime eventTime, String decoderName) {

    }

    @Override
    public void onAudioDisabled(@NonNull EventTime eventTime, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onAudioDisabled() called with: eventTime = [" + eventTime + "], counters = [" + decoderCounters + "]");
    }

    @Override
    public void onAudioEnabled(@NonNull EventTime eventTime, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onAudioEnabled() called with: eventTime = [" + eventTime + "], counters = [" + decoderCounters + "]");
    }

    /**
     * Delegates to the two-argument form so an audio format change is logged by a single body;
     * decoderReuseEvaluation is dropped.
     */
    @Override
    public void onAudioInputFormatChanged(@NonNull EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        onAudioInputFormatChanged(eventTime, format);
    }

    @Override
    public void onAudioInputFormatChanged(@NonNull EventTime eventTime, Format format) {
        Logger.log(TAG, "onAudioInputFormatChanged() called with: eventTime = [" + eventTime + "], format = [" + format + "]");
    }

    @Override
    public void onAudioPositionAdvancing(@NonNull EventTime eventTime, long playoutStartSystemTimeMs) {
        Logger.log(TAG, "onAudioPositionAdvancing() called with: eventTime = [" + eventTime + "], playoutStartSystemTimeMs = [" + playoutStartSystemTimeMs + "]");
    }

    public void onAudioSessionId(@NonNull EventTime eventTime, int audioSessionId) {
        Logger.log(TAG, "onAudioSessionId() called with: eventTime = [" + eventTime.realtimeMs + "], audioSessionId = [" + audioSessionId + "]");
    }

    @Override
    public void onAudioSinkError(@NonNull EventTime eventTime, Exception error) {

    }

    /**
     * Underruns are logged only, never recorded as events.
     */
    @Override
    public void onAudioUnderrun(@NonNull EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        Logger.log(TAG, "onAudioUnderrun() called with: eventTime = [" + eventTime.realtimeMs + "], bufferSize = [" + bufferSize + "], bufferSizeMs = [" + bufferSizeMs + "], elapsedSinceLastFeedMs = [" + elapsedSinceLastFeedMs + "]");
    }

    /**
     * Records BANDWIDTH_ESTIMATE with the three values unscaled: reported values 2000, 1500000 and
     * 6000000 are stored as TOTAL_LOAD_TIME_MS=2000, TOTAL_BYTES_LOADED=1500000 and
     * BITRATE_ESTIMATE=6000000.
     */
    @Override
    public void onBandwidthEstimate(@NonNull EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        Logger.log(TAG, "onBandwidthEstimate() called with: eventTime = [" + eventTime.realtimeMs + "], totalLoadTimeMs = [" + totalLoadTimeMs + "], totalBytesLoaded = [" + totalBytesLoaded + "], bitrateEstimate = [" + bitrateEstimate + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("TOTAL_LOAD_TIME_MS", totalLoadTimeMs));
        list.add(new ResultData.Entry("TOTAL_BYTES_LOADED", totalBytesLoaded));
        list.add(new ResultData.Entry("BITRATE_ESTIMATE", bitrateEstimate));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("BANDWIDTH_ESTIMATE", list);
    }

    /**
     * Decoder enable and disable for any track type are logged only.
     */
    @Override
    public void onDecoderDisabled(@NonNull EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onDecoderDisabled() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderCounters = [" + decoderCounters + "]");
    }

    @Override
    public void onDecoderEnabled(@NonNull EventTime eventTime, int trackType, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onDecoderEnabled() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderCounters = [" + decoderCounters + "]");
    }

    /**
     * Logs decoder setup for every track type but records an event only for video.
     */
    @Override
    public void onDecoderInitialized(@NonNull EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
        Logger.log(TAG, "onDecoderInitialized() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");

        // The C.TRACK_TYPE_VIDEO filter keeps audio and text decoders out of DECODER_INITIALIZED;
        // widening it would mix their setup times into the video events.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            ArrayList list = EventListBuilder.newList(mVideoTest);
            list.add(new ResultData.Entry("DECODER_NAME", decoderName));
            list.add(new ResultData.Entry("INITIALIZATION_DURATION_MS", initializationDurationMs));
            list.addAll(VideoTest.eventTimeEntries(eventTime));
            mVideoTest.recordEvent("DECODER_INITIALIZED", list);
        }
    }

    /**
     * Like onDecoderInitialized, records format changes only for the video track and logs the
     * rest.
     */
    @Override
    public void onDecoderInputFormatChanged(@NonNull EventTime eventTime, int trackType, Format format) {
        Logger.log(TAG, "onDecoderInputFormatChanged() called with: eventTime = [" + eventTime.realtimeMs + "], trackType = [" + trackType + "], format = [" + format + "]");

        if (trackType == C.TRACK_TYPE_VIDEO) {
            ArrayList list = EventListBuilder.newList(mVideoTest);
            // formatEntries expands the Format into entries before the time entries are appended.
            list.addAll(VideoTest.formatEntries(format));
            list.addAll(VideoTest.eventTimeEntries(eventTime));
            mVideoTest.recordEvent("DECODER_INPUT_FORMAT_CHANGED", list);
        }
    }

    /**
     * MediaSourceEventListener$ form of onDownstreamFormatChanged below; builds the same
     * DOWNSTREAM_FORMAT_CHANGED entries.
     */
    public void onDownstreamFormatChanged(@NonNull EventTime eventTime, MediaSourceEventListener$MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onDownstreamFormatChanged() called with: eventTime = [" + eventTime + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.formatEntries(mediaLoadData.trackFormat));
        list.add(new ResultData.Entry("TRACK_TYPE", mediaLoadData.trackType));
        list.add(new ResultData.Entry("MEDIA_START_TIME_MS", mediaLoadData.mediaStartTimeMs));
        list.add(new ResultData.Entry("MEDIA_END_TIME_MS", mediaLoadData.mediaEndTimeMs));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("DOWNSTREAM_FORMAT_CHANGED", list);
    }

    /**
     * Unlike the decoder callbacks, this records every track type, so TRACK_TYPE is stored to let
     * readers tell video entries from audio ones.
     */
    @Override
    public void onDownstreamFormatChanged(@NonNull EventTime eventTime, MediaLoadData mediaLoadData) {
        Logger.log(TAG, "onDownstreamFormatChanged() called with: eventTime = [" + eventTime + "], mediaLoadData = [" + mediaLoadData + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        // The format entries come first, then the track type and the media start and end times as
        // separate entries, then the time entries.
        list.addAll(VideoTest.formatEntries(mediaLoadData.trackFormat));
        list.add(new ResultData.Entry("TRACK_TYPE", mediaLoadData.trackType));
        list.add(new ResultData.Entry("MEDIA_START_TIME_MS", mediaLoadData.mediaStartTimeMs));
        list.add(new ResultData.Entry("MEDIA_END_TIME_MS", mediaLoadData.mediaEndTimeMs));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("DOWNSTREAM_FORMAT_CHANGED", list);
    }

    /**
     * The DRM callbacks from here through onDrmSessionReleased only log, each with
     * eventTime.realtimeMs.
     */
    @Override
    public void onDrmKeysLoaded(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onDrmKeysLoaded() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmKeysRemoved(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onDrmKeysRemoved() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmKeysRestored(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onDrmKeysRestored() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmSessionAcquired(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onDrmSessionAcquired() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onDrmSessionManagerError(@NonNull EventTime eventTime, Exception error) {
        Logger.log(TAG, "onDrmSessionManagerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
    }

    @Override
    public void onDrmSessionReleased(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onDrmSessionReleased() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    /**
     * Records only the dropped-frame count; elapsedMs appears in the log line but is not added to
     * the event.
     */
    @Override
    public void onDroppedVideoFrames(@NonNull EventTime eventTime, int droppedFrames, long elapsedMs) {
        Logger.log(TAG, "onDroppedVideoFrames() called with: eventTime = [" + eventTime.realtimeMs + "], droppedFrames = [" + droppedFrames + "], elapsedMs = [" + elapsedMs + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("DROPPED_FRAMES", droppedFrames));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("DROPPED_VIDEO_FRAMES", list);
    }

    @Override
    public void onIsLoadingChanged(@NonNull EventTime eventTime, boolean isLoadingCompat) {
        // Records nothing: the library calls onLoadingChanged for the same change, and that
        // records the LOADING_CHANGED event.
    }

    /**
     * Does two things for one change: it records IS_PLAYING_CHANGED and forwards the new state to
     * the session as a message.
     */
    @Override
    public void onIsPlayingChanged(@NonNull EventTime eventTime, boolean isPlaying) {
        Logger.log(TAG, "onIsPlayingChanged() called with: eventTime = [" + eventTime.realtimeMs + "], isPlaying = [" + isPlaying + "]");
        // The cast ties this callback to VideoTestSession; any other VideoTest type throws here
        // before anything is recorded or sent.
        VideoTestSession videoTestSession = (VideoTestSession) mVideoTest;
        // Built with new ArrayList rather than EventListBuilder.newList, so this event carries
        // only IS_PLAYING and the time entries.
        ArrayList list = new ArrayList<>();
        list.add(new ResultData.Entry("IS_PLAYING", isPlaying));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        videoTestSession.recordEvent("IS_PLAYING_CHANGED", list);

        // Pass the new playing state on to the session
        Bundle arg1 = new Bundle();
        // The "is_playing" key and the message code 12 travel together to sendMessage; changing
        // either changes what the session receives.
        arg1.putBoolean("is_playing", isPlaying);
        videoTestSession.sendMessage(12, arg1);
    }

    /**
     * Records LOADING_CHANGED with IS_LOADING true when loading begins and false when it stops.
     */
    @Override
    public void onLoadingChanged(@NonNull EventTime eventTime, boolean isLoading) {
        Logger.log(TAG, "onLoadingChanged() called with: eventTime = [" + eventTime.realtimeMs + "], isLoading = [" + isLoading + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("IS_LOADING", isLoading));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("LOADING_CHANGED", list);
    }

    /**
     * MediaSourceEventListener$ form of onLoadError below; builds the same LOAD_ERROR entries.
     */
    public void onLoadError(@NonNull EventTime eventTime, MediaSourceEventListener$LoadEventInfo loadEventInfo, MediaSourceEventListener$MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger.log(TAG, "onLoadError() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "], error = [" + error + "], wasCanceled = [" + wasCanceled + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        list.add(new ResultData.Entry("EXCEPTION", error));
        list.add(new ResultData.Entry("CANCELED", wasCanceled));
        mVideoTest.recordEvent("LOAD_ERROR", list);
    }

    /**
     * Records LOAD_ERROR with the load entries followed by the exception and the cancel flag.
     */
    @Override
    public void onLoadError(@NonNull EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger.log(TAG, "onLoadError() called with: eventTime = [" + eventTime + "], loadEventInfo = [" + loadEventInfo + "], mediaLoadData = [" + mediaLoadData + "], error = [" + error + "], wasCanceled = [" + wasCanceled + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.loadEventEntries(eventTime, loadEventInfo, mediaLoadData));
        // The IOException object itself is stored, not just its message.
        list.add(new ResultData.Entry("EXCEPTION", error));
        // wasCanceled is stored as given, so a failed load that was also canceled shows up as
        // LOAD_ERROR with CANCELED true, not as a LOAD_CANCELED event from this callback.
        list.add(new ResultData.Entry("CANCELED", wasCanceled));
        mVideoTest.recordEvent("LOAD_ERROR", list);
    }

    public void onMediaPeriodCreated(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onMediaPeriodCreated() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    public void onMediaPeriodReleased(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onMediaPeriodReleased() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onMetadata(@NonNull EventTime eventTime, Metadata metadata) {
        Logger.log(TAG, "onMetadata() called with: eventTime = [" + eventTime.realtimeMs + "], metadata = [" + metadata.toString() + "]");
    }

    /**
     * Only logged; onPlayerStateChanged also leaves its playWhenReady argument out of the recorded
     * event, so play-when-ready is never recorded by this listener.
     */
    @Override
    public void onPlayWhenReadyChanged(@NonNull EventTime eventTime, boolean playWhenReadyCompat, int reason) {
        Logger.log(TAG, "onPlayWhenReadyChanged() called with: eventTime = [" + eventTime + "], playWhenReady = [" + playWhenReadyCompat + "], reason = [" + reason + "]");
    }

    /**
     * Copies speed and pitch out before building the list; normal playback gives PLAYBACK_SPEED
     * 1.0 and PLAYBACK_PITCH 1.0, and double speed gives PLAYBACK_SPEED 2.0.
     */
    @Override
    public void onPlaybackParametersChanged(@NonNull EventTime eventTime, PlaybackParameters playbackParameters) {
        Logger.log(TAG, "onPlaybackParametersChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playbackParameters = [" + playbackParameters + "]");
        final float playbackSpeed = playbackParameters.speed;
        final float playbackPitch = playbackParameters.pitch;
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("PLAYBACK_SPEED", playbackSpeed));
        list.add(new ResultData.Entry("PLAYBACK_PITCH", playbackPitch));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("PLAYBACK_PARAMETERS_CHANGED", list);
    }

    /**
     * Records the raw state int under STATE as PLAYBACK_STATE_CHANGED.
     */
    @Override
    public void onPlaybackStateChanged(@NonNull EventTime eventTime, int state) {
        Logger.log(TAG, "onPlaybackStateChanged() called with: eventTime = [" + eventTime + "], state = [" + state + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("STATE", state));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("PLAYBACK_STATE_CHANGED", list);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(@NonNull EventTime eventTime, int playbackSuppressionReason) {
        Logger.log(TAG, "onPlaybackSuppressionReasonChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playbackSuppressionReason = [" + playbackSuppressionReason + "]");
    }

    public void onPlayerError(@NonNull EventTime eventTime, PlaybackException error) {
        Logger.log(TAG, "onPlayerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
        // reportPlayerError receives the EventTime itself rather than entries, so how the error is
        // stored is left to VideoTest.
        mVideoTest.reportPlayerError(eventTime, error.errorCode);
    }

    @Override
    public void onPlayerError(@NonNull EventTime eventTime, ExoPlaybackException error) {
        Logger.log(TAG, "onPlayerError() called with: eventTime = [" + eventTime.realtimeMs + "], error = [" + error + "]");
        // Errors of this callback are always reported with the fixed code 1
        mVideoTest.reportPlayerError(eventTime, 1);
    }

    @Override
    public void onPlayerReleased(@NonNull EventTime eventTime) {

    }

    /**
     * Shares the STATE key with onPlaybackStateChanged, and only the event name
     * PLAYER_STATE_CHANGED tells the two apart; playWhenReady goes only to the log.
     */
    @Override
    public void onPlayerStateChanged(@NonNull EventTime eventTime, boolean playWhenReady, int playbackState) {
        Logger.log(TAG, "onPlayerStateChanged() called with: eventTime = [" + eventTime.realtimeMs + "], playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("STATE", playbackState));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("PLAYER_STATE_CHANGED", list);
    }

    public void onReadingStarted(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onReadingStarted() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    /**
     * Records RENDERED_FIRST_FRAME from eventTimeEntries alone, without EventListBuilder.newList,
     * so it carries none of that builder's entries; the surface is only logged.
     */
    @Override
    public void onRenderedFirstFrame(@NonNull EventTime eventTime, @Nullable Surface surface) {
        Logger.log(TAG, "onRenderedFirstFrame() called with: eventTime = [" + eventTime.realtimeMs + "], surface = [" + surface + "]");
        mVideoTest.recordEvent("RENDERED_FIRST_FRAME", VideoTest.eventTimeEntries(eventTime));
    }

    @Override
    public void onRepeatModeChanged(@NonNull EventTime eventTime, @Player.RepeatMode int repeatMode) {
        Logger.log(TAG, "onRepeatModeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], repeatMode = [" + repeatMode + "]");
    }

    /**
     * Seek processing and seek start are both logged only.
     */
    @Override
    public void onSeekProcessed(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onSeekProcessed() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onSeekStarted(@NonNull EventTime eventTime) {
        Logger.log(TAG, "onSeekStarted() called with: eventTime = [" + eventTime.realtimeMs + "]");
    }

    @Override
    public void onShuffleModeChanged(@NonNull EventTime eventTime, boolean shuffleModeEnabled) {
        Logger.log(TAG, "onShuffleModeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], shuffleModeEnabled = [" + shuffleModeEnabled + "]");
    }

    /**
     * Surface size is logged only; the video size reaches the test through onVideoSizeChanged
     * instead.
     */
    @Override
    public void onSurfaceSizeChanged(@NonNull EventTime eventTime, int width, int height) {
        Logger.log(TAG, "onSurfaceSizeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], width = [" + width + "], height = [" + height + "]");
    }

    @Override
    public void onTimelineChanged(@NonNull EventTime eventTime, @Player.TimelineChangeReason int reason) {
        Logger.log(TAG, "onTimelineChanged() called with: eventTime = [" + eventTime.realtimeMs + "], reason = [" + reason + "]");
    }

    @Override
    public void onTracksChanged(@NonNull EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Logger.log(TAG, "onTracksChanged() called with: eventTime = [" + eventTime.realtimeMs + "], trackGroups = [" + trackGroups + "], trackSelections = [" + trackSelections + "]");
    }

    /**
     * Uses the name VIDEO_DECODER_INITIALIZED, distinct from the DECODER_INITIALIZED written by
     * onDecoderInitialized, so the two callbacks stay apart in the recorded events even though
     * they store the same keys.
     */
    @Override
    public void onVideoDecoderInitialized(@NonNull EventTime eventTime, String decoderName, long initializationDurationMs) {
        Logger.log(TAG, "onVideoDecoderInitialized() called with: eventTime = [" + eventTime + "], decoderName = [" + decoderName + "], initializationDurationMs = [" + initializationDurationMs + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("DECODER_NAME", decoderName));
        list.add(new ResultData.Entry("INITIALIZATION_DURATION_MS", initializationDurationMs));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("VIDEO_DECODER_INITIALIZED", list);
    }

    @Override
    public void onVideoDecoderReleased(@NonNull EventTime eventTime, String decoderName) {

    }

    @Override
    public void onVideoDisabled(@NonNull EventTime eventTime, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onVideoDisabled() called with: eventTime = [" + eventTime + "], counters = [" + decoderCounters + "]");
    }

    @Override
    public void onVideoEnabled(@NonNull EventTime eventTime, DecoderCounters decoderCounters) {
        Logger.log(TAG, "onVideoEnabled() called with: eventTime = [" + eventTime + "], counters = [" + decoderCounters + "]");
    }

    /**
     * Records the raw total and the frame count rather than an average: 50000 us over 10 frames is
     * stored as 50000 and 10, from which a mean offset of 5000 us per frame follows.
     */
    @Override
    public void onVideoFrameProcessingOffset(@NonNull EventTime eventTime, long totalProcessingOffsetUs, int frameCount) {
        Logger.log(TAG, "onVideoFrameProcessingOffset() called with: eventTime = [" + eventTime + "], totalProcessingOffsetUs = [" + totalProcessingOffsetUs + "], frameCount = [" + frameCount + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.add(new ResultData.Entry("TOTAL_PROCESSING_OFFSET_US", totalProcessingOffsetUs));
        list.add(new ResultData.Entry("FRAME_COUNT", frameCount));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("VIDEO_FRAME_PROCESSING_OFFSET", list);
    }

    @Override
    public void onVideoInputFormatChanged(@NonNull EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {
        // Records nothing: the library calls the two-argument form for the same change, and that
        // records it once.
    }

    /**
     * Records VIDEO_INPUT_FORMAT_CHANGED for this listener, expanding the format with
     * formatEntries just as the decoder and downstream format events do.
     */
    @Override
    public void onVideoInputFormatChanged(@NonNull EventTime eventTime, Format format) {
        Logger.log(TAG, "onVideoInputFormatChanged() called with: eventTime = [" + eventTime + "], format = [" + format + "]");
        ArrayList list = EventListBuilder.newList(mVideoTest);
        list.addAll(VideoTest.formatEntries(format));
        list.addAll(VideoTest.eventTimeEntries(eventTime));
        mVideoTest.recordEvent("VIDEO_INPUT_FORMAT_CHANGED", list);
    }

    /**
     * Records no event; only width and height go to setVideoSize, so a 1920 by 1080 frame reaches
     * the test as 1920 and 1080, while the rotation and pixel ratio are only logged.
     */
    @Override
    public void onVideoSizeChanged(@NonNull EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Logger.log(TAG, "onVideoSizeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], width = [" + width + "], height = [" + height + "], unappliedRotationDegrees = [" + unappliedRotationDegrees + "], pixelWidthHeightRatio = [" + pixelWidthHeightRatio + "]");
        mVideoTest.setVideoSize(width, height);
    }

    /**
     * Volume changes are logged only.
     */
    @Override
    public void onVolumeChanged(@NonNull EventTime eventTime, float volume) {
        Logger.log(TAG, "onVolumeChanged() called with: eventTime = [" + eventTime.realtimeMs + "], volume = [" + volume + "]");
    }
}
