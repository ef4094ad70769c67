package com.garlano.player.playlist.parser.asx;

import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.AbstractParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * ASX (Windows Media metafile): every <ref href> is an entry. Read leniently, as HTML, since ASX
 * files mix the case of tags and attributes and are often not well-formed XML.
 */
public class ASXPlaylistParser extends AbstractParser {

    @Override
    public void parse(String contentType, InputStream inputStream, Playlist playlist) throws IOException {
        // Jsoup's HTML parser lower-cases tag and attribute names, so <REF HREF> matches too. A
        // null charset lets Jsoup detect it.
        for (Element ref : Jsoup.parse(inputStream, null, "").select("ref")) {
            addEntry(playlist, ref.attr("href"));
        }
    }

    @Override
    public Set<MediaType> getSupportedTypes() {
        return null;
    }
}
