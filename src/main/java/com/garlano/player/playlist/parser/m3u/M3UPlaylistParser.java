package com.garlano.player.playlist.parser.m3u;

import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.AbstractParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/**
 * M3U / extended M3U: one URL a line; lines starting with # (#EXTM3U, #EXTINF) are comments.
 */
public class M3UPlaylistParser extends AbstractParser {

    @Override
    public void parse(String contentType, InputStream inputStream, Playlist playlist) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // Leading white space does not hide a comment, so "  #EXTINF" is skipped too. Every
            // other line goes to addEntry, which drops what it can't reach.
            if (!line.trim().startsWith("#")) {
                addEntry(playlist, line);
            }
        }
    }

    @Override
    public Set<MediaType> getSupportedTypes() {
        return null;
    }
}
