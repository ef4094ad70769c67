/*
 * Hands out playable stream URLs one at a time from an ordered list of stream wrappers, expanding
 * playlists with a PlaylistParser along the way. prepare queues the wrappers and clears the
 * loading state. Each loadNextStream call then returns a buffered direct stream, parses more of
 * the current wrapper's URLs, or opens the next wrapper, and returns RESULT_ERROR once all are
 * used up. Every access to this state holds stateLock.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import com.garlano.ituner.media.service2.dependencies.streams.parser.ParseResult;
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistParser;
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class MyTunerStreamSelector implements StreamSelector {

    public Queue<StreamWrapper> wrappers;
    public boolean sentFirstElement;

    public PlaylistParser parser;
    public final Object stateLock = new Object();

    // loading state
    public StreamWrapper currentWrapper;
    /**
     * URLs of the current wrapper still to parse. Inner playlists found while parsing go to its
     * tail, so nested playlists are walked breadth first.
     */
    public Queue<String> nonParsedStreams;
    /**
     * Direct streams waiting to be returned; because this is a stack, the last one a parse added
     * comes out first.
     */
    public Stack<String> parsedStreams;

    public MyTunerStreamSelector(PlaylistParser parser) {
        this.parser = parser;
    }

    /**
     * Consumes the wrapper: each unresolved entry is removed after it is read, so a second call
     * returns an empty list. Entries whose single URL is null are dropped.
     */
    public static List<String> getAllUrlsFromWrapper(StreamWrapper currentWrapper) {
        List<String> streams = new ArrayList<>();
        while (currentWrapper.hasUnresolved()) {
            String url = currentWrapper.getNextUnresolved().getSingleURL();
            if (url != null) {
                streams.add(url);
            }
            currentWrapper.removeNextUnresolved();
        }
        return streams;
    }

    /**
     * Parses queued URLs until one gives a stream. For a success with direct [d1, d2] and playlist
     * [P], it returns d2, leaves d1 for the next call and queues P behind the remaining URLs. A
     * success with no direct streams, or an error, moves on to the next URL, and a skipped result
     * returns the skipped stream as is. If the queue runs dry, the listener is told the current
     * wrapper ended and null is returned.
     */
    private LoadResult processNonParsedStreams(OnSelectorEvent listener) {
        LoadResult state = null;
        while (!nonParsedStreams.isEmpty() && state == null) {
            String stream = nonParsedStreams.poll();
            ParseResult result = parser.parsePlaylist(stream);
            switch (result.getResultType()) {
                case ParseResult.RESULT_SUCCESS: {
                    List<String> inners = result.getPlaylistStreams();
                    nonParsedStreams.addAll(inners);
                    parsedStreams.addAll(result.getDirectStreams());
                    if (!parsedStreams.empty()) {
                        String playlistStream = parsedStreams.pop();
                        state = new LoadResult(
                                LoadResult.RESULT_SUCCESS,
                                playlistStream,
                                currentWrapper);
                    }
                    break;
                }
                case ParseResult.RESULT_SKIPPED: {
                    state = new LoadResult(
                            LoadResult.RESULT_SUCCESS,
                            result.getSkippedStream(),
                            currentWrapper
                    );
                    break;
                }
            }
        }

        if (state != null) {
            return state;
        } else {
            if (listener != null) {
                listener.onEndReadingWrapper(currentWrapper);
            }
        }
        return null;
    }

    @Override
    public StreamWrapper getCurrentWrapper() {
        synchronized (stateLock) {
            return currentWrapper;
        }
    }

    @Override
    public LoadResult loadNextStream(OnSelectorEvent listener) {
        synchronized (stateLock) {
            // config not provided
            if (wrappers == null) {
                throw new RuntimeException("Stream selector was not initialized - call prepare() before loadNextStream()");
            } else if (!sentFirstElement) {
                // Set before the callback, so onBeginSelector fires once per prepare.
                sentFirstElement = true;
                listener.onBeginSelector();
            }

            // check for streams in current wrapper
            if (parsedStreams != null && !parsedStreams.empty()) {
                String playlistStream = parsedStreams.pop();
                return new LoadResult(
                        LoadResult.RESULT_SUCCESS,
                        playlistStream,
                        currentWrapper);
            } else {
                // let's check the nonParsedStreams queue
                if (nonParsedStreams != null) {
                    LoadResult state = processNonParsedStreams(listener);
                    if (state != null) return state;
                }

                // no more streams to process
                while (!wrappers.isEmpty()) {
                    // check wrappers
                    currentWrapper = wrappers.poll();
                    if (listener != null) {
                        listener.onBeginReadingWrapper(currentWrapper);
                    }
                    nonParsedStreams = new LinkedList<>(getAllUrlsFromWrapper(currentWrapper));
                    parsedStreams = new Stack<>();
                    LoadResult state = processNonParsedStreams(listener);
                    if (state != null) return state;
                }
                return new LoadResult(LoadResult.RESULT_ERROR, null, null);
            }
        }
    }

    @Override
    public synchronized void prepare(List<StreamWrapper> selectorConfig) {
        synchronized (stateLock) {
            this.wrappers = new LinkedList<>(selectorConfig);
            this.sentFirstElement = false;
            // re-zero current state
            this.currentWrapper = null;
            this.nonParsedStreams = null;
            this.parsedStreams = null;
        }
    }
}
