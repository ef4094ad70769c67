/*
 * Carries the outcome of parsing one playlist URL: a result type plus the fields that belong to
 * that type. Each factory sets only its own fields and leaves the rest null, so a reader must
 * check getResultType before using getDirectStreams, getPlaylistStreams, getSkippedStream or
 * getFailingUri.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import java.util.List;

public class ParseResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SKIPPED = 1;
    public static final int RESULT_ERROR = 2;

    public int resultType;
    public String failingUri;
    public String skippedStream;
    public List<String> playlistStreams;
    public List<String> directStream;

    /**
     * Stores the given lists as they are. The stream selector pushes the direct ones for return
     * and queues the playlist ones for further parsing.
     */
    public static ParseResult getSuccess(List<String> directStream,
                                   List<String> playlistStreams) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_SUCCESS;
        result.directStream = directStream;
        result.playlistStreams = playlistStreams;
        return result;
    }

    public static ParseResult getSkipped(String skippedStream) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_SKIPPED;
        result.skippedStream = skippedStream;
        return result;
    }

    public static ParseResult getError(String failingUri) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_ERROR;
        result.failingUri = failingUri;
        return result;
    }

    public List<String> getDirectStreams() {
        return directStream;
    }

    public String getFailingUri() {
        return failingUri;
    }

    public List<String> getPlaylistStreams() {
        return playlistStreams;
    }

    public int getResultType() {
        return resultType;
    }

    public String getSkippedStream() {
        return skippedStream;
    }
}
