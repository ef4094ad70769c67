/*
 * Resolves a URL into a Playlist by connecting through a transport chosen by the URL's protocol.
 * Redirects are followed recursively, and a connection flagged as a potential playlist is read for
 * its entries. Every other case, including any exception, stores the URL itself as a single file.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import android.util.Log;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.transport.AbsTransport;
import com.garlano.player.transport.TransportFactory;
import com.garlano.player.utils.MusicUtils;

import java.net.URL;

/**
 * Processor that extracts streamable urls from a url.
 */
public class PlaylistExtractor {

    public static final String TAG = "PlaylistExtractor";

    public static final int MAX_REDIRECTS = 5;

    public static Playlist processUrl(String url) {
        return processUrl(url, 0);
    }

    public static Playlist processUrl(String url, int redirectCount) {

        Playlist playlist = null;
        AbsTransport transport = null;

        try {
            URL theURL = new URL(url);

            transport = TransportFactory.getTransport(theURL.getProtocol());
            transport.setURL(theURL);
            transport.connect();

            String redirect = transport.getRedirectLocation();

            if (redirect != null && !redirect.isEmpty()) {
                // The count starts at zero, so up to five redirects are followed; at the sixth,
                // the URL that returned it is stored as a file instead.
                if (redirectCount < MAX_REDIRECTS) {
                    playlist = processUrl(redirect, redirectCount + 1);
                } else {
                    playlist = MusicUtils.storeFile(url);
                }
            } else if (transport.isPotentialPlaylist()) {
                playlist = MusicUtils.getFilesInPlaylist(url, transport.getConnection());
            } else {
                playlist = MusicUtils.storeFile(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
            playlist = MusicUtils.storeFile(url);
        } finally {
            // Runs only after any recursive call returns, so each level's transport stays open
            // until deeper levels finish. The transport is still null if the failure came before
            // it was assigned.
            AbsTransport.safeClose(transport);
            Log.e(TAG, "transport closed");
        }

        return playlist;
    }
}
