/*
 * Turns a SMIL playlist stream into playlist entries. parse passes the stream to parsePlaylist,
 * which reads all of it into one string and closes it. parseXML then has Jsoup parse that string
 * leniently as an HTML body fragment and walks each audio element. Every element whose URL passes
 * Utils.validateUrl becomes an entry holding its uri and a track number from the static counter
 * mNumberOfFiles.
 */
package com.garlano.player.playlist.parser.smil;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.mime.MediaType;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;
import com.garlano.player.playlist.parser.AbstractParser;
import com.garlano.player.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.xml.sax.SAXException;

public class SMILPlaylistParser extends AbstractParser {

    /**
     * Shared by all instances and never reset here, so track numbers keep rising across parses:
     * two playlists of three valid entries each yield tracks 1 to 6.
     */
    public static int mNumberOfFiles;

    private void parsePlaylist(InputStream parseInputStream, Playlist iPlaylist)
            throws IOException, JPlaylistParserException {
        BufferedReader parseBufferedReader = new BufferedReader(new InputStreamReader(parseInputStream));
        String parseLine, parseXmlString = "";
        while ((parseLine = parseBufferedReader.readLine()) != null) {
            // Lines are joined with no separator, so text split over two lines runs together; "a"
            // then "b" becomes "ab".
            parseXmlString = parseXmlString + parseLine;
        }
        parseInputStream.close();
        parseXML(parseXmlString, iPlaylist);
    }

    private void parseXML(String iXmlString, Playlist iPlaylist)
            throws JPlaylistParserException {
        for (Element parseAudioElement : Jsoup.parseBodyFragment(iXmlString).select("audio")) {
            String parseUrl = parseAudioElement.attr("src");
            // An empty src falls back to href and then to the element's text, so the URL may come
            // from any of these places.
            if (parseUrl.isEmpty()) {
                parseUrl = parseAudioElement.attr("href");
            }
            if (parseUrl.isEmpty()) {
                parseUrl = parseAudioElement.text();
            }
            PlaylistEntry parsePlaylistEntry = new PlaylistEntry();
            if (Utils.validateUrl(parseUrl.trim())) {
                parsePlaylistEntry.set("uri", parseUrl.trim());
                // The counter is raised before it is used, so the first valid entry of a fresh run
                // gets track 1, and entries that fail validation use up no number.
                mNumberOfFiles++;
                parsePlaylistEntry.set("track", String.valueOf(mNumberOfFiles));
                iPlaylist.add(parsePlaylistEntry);
            }
        }
    }

    @Override
    public void parse(String IContentType, InputStream IInputStream,
                      Playlist IPlaylist) throws IOException, SAXException,
            JPlaylistParserException {
        parsePlaylist(IInputStream, IPlaylist);
    }

    @Override
    public Set<MediaType> getSupportedTypes() {
        return null;
    }

 }
