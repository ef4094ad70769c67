package com.garlano.ituner.media.service2.dependencies.streams.parser;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;
import com.garlano.player.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PlaylistParser over PlaylistExtractor: a URL that comes back as itself is a stream (skipped,
 * played as is); the entries of a playlist are streams, or nested playlists when their extension
 * names a playlist format; an empty playlist is an error.
 */
public class PlaylistParserImpl implements PlaylistParser {

    public static final List<String> PLAYLIST_EXTENSIONS = Arrays.asList("m3u", "pls", "asx", "xspf", "smil");

    @Override
    public ParseResult parsePlaylist(String url) {
        Playlist playlist = PlaylistExtractor.processUrl(url);
        List<PlaylistEntry> entries = playlist.getPlaylistEntries();
        // An empty playlist gives an error rather than an empty success.
        if (entries.isEmpty()) {
            return ParseResult.getError(url);
        }
        // A single entry equal to the URL means the extractor found no playlist there, so the URL
        // is itself the stream.
        if (entries.size() == 1 && url.equals(entries.get(0).get("uri"))) {
            return ParseResult.getSkipped(url);
        }
        List<String> directStreams = new ArrayList<>();
        List<String> playlistStreams = new ArrayList<>();
        for (PlaylistEntry entry : entries) {
            // Each entry goes to exactly one list, keeping playlist order within each.
            String uri = entry.get("uri");
            (PLAYLIST_EXTENSIONS.contains(Utils.getExtension(uri)) ? playlistStreams : directStreams).add(uri);
        }
        return ParseResult.getSuccess(directStreams, playlistStreams);
    }
}
