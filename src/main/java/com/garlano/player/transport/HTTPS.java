package com.garlano.player.transport;

import java.net.URL;

/**
 * HTTP over TLS: the URL opens an HttpsURLConnection, which HTTP reads the same way.
 */
public class HTTPS extends HTTP {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "https";
    public static final int DEFAULT_PORT = 443;

    public HTTPS() {
    }

    public HTTPS(URL url) {
        super(url);
    }

    /**
     * Only the scheme name and port 443 differ from HTTP. Reading the stream is inherited.
     */
    @Override
    public String getPrivateProtocolName() {
        return PROTOCOL;
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }
}
