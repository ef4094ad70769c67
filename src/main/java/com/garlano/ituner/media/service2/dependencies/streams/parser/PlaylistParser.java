package com.garlano.ituner.media.service2.dependencies.streams.parser;

/**
 * Expands one stream URL: the streams to play and the nested playlists still to expand, the URL
 * itself when it is a stream, or an error when nothing playable came out of it.
 */
public interface PlaylistParser {

    /**
     * Expands one level; the caller feeds nested playlist URLs back in.
     */
    ParseResult parsePlaylist(String url);
}
