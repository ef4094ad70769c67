package com.garlano.player.playlist.parser.pls;

import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.AbstractParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

/**
 * PLS ([playlist] section): every FileN=URL line is an entry, in file order; Title/Length lines
 * are skipped.
 */
public class PLSPlaylistParser extends AbstractParser {

    @Override
    public void parse(String contentType, InputStream inputStream, Playlist playlist) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            int equals = line.indexOf('=');
            // equals > 0 requires a non-empty key. The key is matched case-insensitively by
            // prefix, so "File1" and "FILE12" both count. The URL is split at the first '=', so it
            // keeps later '=' in its query.
            if (equals > 0 && line.substring(0, equals).trim().toLowerCase(Locale.ROOT).startsWith("file")) {
                addEntry(playlist, line.substring(equals + 1));
            }
        }
    }

    @Override
    public Set<MediaType> getSupportedTypes() {
        return null;
    }
}
