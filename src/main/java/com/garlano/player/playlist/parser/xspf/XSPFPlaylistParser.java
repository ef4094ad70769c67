package com.garlano.player.playlist.parser.xspf;

import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.AbstractParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * XSPF (XML shareable playlist): the <location> of every <track> is an entry; the playlist's own
 * <location> is not.
 */
public class XSPFPlaylistParser extends AbstractParser {

    @Override
    public void parse(String contentType, InputStream inputStream, Playlist playlist) throws IOException {
        // The XML parser keeps case, so <Track> does not match. "track > location" takes only
        // direct children, leaving out the playlist-level <location>.
        for (Element location : Jsoup.parse(inputStream, null, "", Parser.xmlParser()).select("track > location")) {
            addEntry(playlist, location.text());
        }
    }

    @Override
    public Set<MediaType> getSupportedTypes() {
        return null;
    }
}
