package com.garlano.player.utils;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;
import com.garlano.player.playlist.parser.AbstractParser;
import com.garlano.player.playlist.parser.asx.ASXPlaylistParser;
import com.garlano.player.playlist.parser.m3u.M3UPlaylistParser;
import com.garlano.player.playlist.parser.pls.PLSPlaylistParser;
import com.garlano.player.playlist.parser.smil.SMILPlaylistParser;
import com.garlano.player.playlist.parser.xspf.XSPFPlaylistParser;

import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class MusicUtils {

    /**
     * Enough to tell audio from text; a playlist is read up to MAX_PLAYLIST_BYTES, so an endless
     * audio stream is never read to its end.
     */
    private static final int SNIFF_BYTES = 512;
    /**
     * 256 KiB. Longer text is cut at this size, so entries past it are lost.
     */
    private static final int MAX_PLAYLIST_BYTES = 256 * 1024;

    /**
     * The URL itself as a one-entry playlist: a stream to play as it is.
     */
    public static Playlist storeFile(String url) {
        Playlist playlist = new Playlist();
        PlaylistEntry entry = new PlaylistEntry();
        entry.set("uri", url);
        entry.set("track", "1");
        playlist.add(entry);
        return playlist;
    }

    /**
     * Reads the response of url: text in a playlist format gives that playlist's entries; audio,
     * an HLS media or master playlist (which the player reads itself) or text in no known format
     * gives url itself.
     */
    public static Playlist getFilesInPlaylist(String url, InputStream inputStream)
            throws IOException, SAXException, JPlaylistParserException {
        // Stops at SNIFF_BYTES or at end of stream. An empty head passes isText and counts as
        // text.
        byte[] head = read(inputStream, SNIFF_BYTES);
        if (!isText(head)) {
            return storeFile(url);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head);
        // Continues where the sniff stopped, so head and rest together never exceed
        // MAX_PLAYLIST_BYTES.
        all.write(read(inputStream, MAX_PLAYLIST_BYTES - head.length));
        // Lower-cased only for the format checks below. The parser gets the original bytes, so
        // URLs keep their case.
        String text = all.toString(StandardCharsets.UTF_8.name()).trim().toLowerCase(Locale.ROOT);

        AbstractParser parser;
        // Must come before the plain #EXTM3U check: any #EXT-X- tag marks HLS, which is handed on
        // as url itself.
        if (text.startsWith("#extm3u") && text.contains("#ext-x-")) {
            return storeFile(url);
        } else if (text.startsWith("#extm3u")) {
            parser = new M3UPlaylistParser();
        } else if (text.startsWith("[playlist]")) {
            parser = new PLSPlaylistParser();
        } else if (text.contains("<asx")) {
            parser = new ASXPlaylistParser();
        } else if (text.contains("<smil")) {
            // Static state on the parser, reset before each SMIL parse.
            SMILPlaylistParser.mNumberOfFiles = 0;
            parser = new SMILPlaylistParser();
        } else if (text.contains("<playlist") && text.contains("xspf")) {
            parser = new XSPFPlaylistParser();
        } else if (Utils.validateUrl(text.split("\\s", 2)[0])) {
            // a plain M3U: URLs only, no header
            parser = new M3UPlaylistParser();
        } else {
            return storeFile(url);
        }
        Playlist playlist = new Playlist();
        parser.parse(null, new ByteArrayInputStream(all.toByteArray()), playlist);
        return playlist;
    }

    private static byte[] read(InputStream inputStream, int max) throws IOException {
        byte[] buffer = new byte[max];
        int length = 0, count;
        // A read returning 0 or -1 ends the loop. A max of 0 gives an empty array.
        while (length < max && (count = inputStream.read(buffer, length, max - length)) > 0) {
            length += count;
        }
        return Arrays.copyOf(buffer, length);
    }

    /**
     * Control characters other than white space, or bytes that never occur in UTF-8 (0xFE, 0xFF,
     * as in an MP3 or AAC frame header), mean the response is binary.
     */
    private static boolean isText(byte[] bytes) {
        for (byte b : bytes) {
            int c = b & 0xFF;
            // Bytes 0x80 to 0xFD pass, so both UTF-8 and Latin-1 text count as text.
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c >= 0xFE) {
                return false;
            }
        }
        return true;
    }
}
