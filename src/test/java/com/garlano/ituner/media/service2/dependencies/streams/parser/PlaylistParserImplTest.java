package com.garlano.ituner.media.service2.dependencies.streams.parser;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import com.tordato.stubs.streams.StreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserImplTest {

    private StreamServer server;
    private String base;
    private final PlaylistParser parser = new PlaylistParserImpl();

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the port to the system, so every expected URL is built from the base read
        // after start.
        server = StreamServer.start(0);
        base = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachPlaylistFormatGivesTheStreamsItPointsAt() {
        // The first character of each file name is the stream it must resolve to: "1.asx" gives
        // /streams/1 and "2.xspf" gives /streams/2.
        for (String playlist : Arrays.asList("1.m3u", "1.asx", "1.smil", "2.pls", "2.xspf")) {
            ParseResult result = parser.parsePlaylist(base + "/playlists/" + playlist);
            assertEquals(playlist, ParseResult.RESULT_SUCCESS, result.getResultType());
            assertEquals(playlist, singletonList(base + "/streams/" + playlist.charAt(0)), result.getDirectStreams());
            assertEquals(playlist, emptyList(), result.getPlaylistStreams());
        }
    }

    @Test
    public void nestedPlaylistsAreLeftToParseLater() {
        // 4.m3u lists one stream and one further playlist; the nested playlist is returned
        // unparsed, not followed.
        ParseResult result = parser.parsePlaylist(base + "/playlists/4.m3u");
        assertEquals(ParseResult.RESULT_SUCCESS, result.getResultType());
        assertEquals(singletonList(base + "/streams/1"), result.getDirectStreams());
        assertEquals(singletonList(base + "/playlists/2.pls"), result.getPlaylistStreams());
    }

    @Test
    public void whatThePlayerReadsItselfIsPlayedAsItIs() {
        // an audio stream, an HLS playlist, a URL that does not answer
        for (String url : Arrays.asList(base + "/streams/1", base + "/playlists/5.m3u8", base + "/playlists/none.pls")) {
            ParseResult result = parser.parsePlaylist(url);
            // A URL that does not answer is skipped and handed back as it is, unlike 6.pls, which
            // answers but lists no stream and is an error.
            assertEquals(url, ParseResult.RESULT_SKIPPED, result.getResultType());
            assertEquals(url, result.getSkippedStream());
        }
    }

    @Test
    public void aPlaylistWithNoStreamIsAnError() {
        ParseResult result = parser.parsePlaylist(base + "/playlists/6.pls");
        assertEquals(ParseResult.RESULT_ERROR, result.getResultType());
        assertEquals(base + "/playlists/6.pls", result.getFailingUri());
    }
}
