package com.garlano.player.utils;

import com.garlano.player.transport.TransportFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class Utils {

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    public static void closeHttpConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * The lower-case extension of the URL's last path segment, without query or fragment; "" when
     * it has none.
     */
    public static String getExtension(String url) {
        String path = url.replaceFirst("[?#].*", "");
        int scheme = path.indexOf("://");
        if (scheme >= 0) {
            int slash = path.indexOf('/', scheme + 3);
            path = slash < 0 ? "" : path.substring(slash);
        }
        int dot = path.lastIndexOf('.');
        // A dot in an earlier segment doesn't count, so "/a.b/c" gives "".
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * True for an absolute URL whose scheme one of the transports reaches.
     */
    public static boolean validateUrl(String url) {
        try {
            // new URI rejects spaces and other illegal characters. Such text returns false rather
            // than throwing.
            String scheme = new URI(url).getScheme();
            return TransportFactory.getTransport(scheme) != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
