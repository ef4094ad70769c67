package com.garlano.player.playlist.parser;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;
import com.garlano.player.utils.Utils;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Reads one playlist format from a stream and adds its entries to a playlist.
 */
public abstract class AbstractParser {

    public abstract void parse(String contentType, InputStream inputStream, Playlist playlist)
            throws IOException, SAXException, JPlaylistParserException;

    public abstract Set<MediaType> getSupportedTypes();

    /**
     * Adds the trimmed URL as the playlist's next track; text that is no URL a transport can reach
     * is left out.
     */
    protected static void addEntry(Playlist playlist, String uri) {
        // uri must not be null.
        uri = uri.trim();
        if (Utils.validateUrl(uri)) {
            PlaylistEntry entry = new PlaylistEntry();
            entry.set("uri", uri);
            // Numbers count from 1 over accepted entries only, so skipped lines leave no gaps: the
            // third accepted URL gets "3".
            entry.set("track", String.valueOf(playlist.getPlaylistEntries().size() + 1));
            playlist.add(entry);
        }
    }
}
