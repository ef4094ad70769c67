/*
 * Groups a PlaybackStateCompat's state into loading and playing checks, and turns it into a
 * readable label. Each method accepts null: the checks report false and the label is "null".
 */
package com.garlano.ituner.media.service2.session;

import android.support.v4.media.session.PlaybackStateCompat;

public class PlaybackStateUtils {

    public static boolean isLoading(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;
        int stateInt = playbackState.getState();
        // Loading means connecting or buffering only; a state already playing is not loading.
        return stateInt == PlaybackStateCompat.STATE_CONNECTING
                || stateInt == PlaybackStateCompat.STATE_BUFFERING;
    }

    public static boolean isLoadingOrPlaying(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;
        int stateInt = playbackState.getState();
        // The union of isLoading and isPlaying.
        return stateInt == PlaybackStateCompat.STATE_PLAYING
                || stateInt == PlaybackStateCompat.STATE_BUFFERING
                || stateInt == PlaybackStateCompat.STATE_CONNECTING;
    }

    public static boolean isPlaying(PlaybackStateCompat playbackState) {
        if (playbackState == null) return false;
        int stateInt = playbackState.getState();
        return stateInt == PlaybackStateCompat.STATE_PLAYING;
    }

    /**
     * Maps each listed state constant to a fixed label, useful for logs.
     */
    public static String toStateString(PlaybackStateCompat playbackState) {
        if (playbackState == null) return "null";
        switch (playbackState.getState()) {
            case PlaybackStateCompat.STATE_NONE:
                // STATE_NONE is labelled "STATE_IDLE", not "STATE_NONE".
                return "STATE_IDLE";
            case PlaybackStateCompat.STATE_STOPPED:
                return "STATE_STOPPED";
            case PlaybackStateCompat.STATE_PLAYING:
                return "STATE_PLAYING";
            case PlaybackStateCompat.STATE_PAUSED:
                return "STATE_PAUSED";
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
                return "STATE_FAST_FORWARDING";
            case PlaybackStateCompat.STATE_REWINDING:
                return "STATE_REWINDING";
            case PlaybackStateCompat.STATE_ERROR:
                return "STATE_ERROR";
            case PlaybackStateCompat.STATE_BUFFERING:
                return "STATE_BUFFERING";
            case PlaybackStateCompat.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                return "STATE_SKIPPING_TO_PREVIOUS";
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                return "STATE_SKIPPING_TO_NEXT";
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                return "STATE_SKIPPING_TO_QUEUE_ITEM";
            default:
                // Any unlisted state value gets this label instead of throwing.
                return "DEFAULT (unknown)";
        }
    }

}
