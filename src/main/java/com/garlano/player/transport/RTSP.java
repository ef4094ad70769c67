package com.garlano.player.transport;

import java.net.URL;

/**
 * Streaming protocol the player opens itself; only names the protocol and its port.
 */
public class RTSP extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "rtsp";
    /**
     * 554 is the standard RTSP port.
     */
    public static final int DEFAULT_PORT = 554;

    public RTSP() {
    }

    public RTSP(URL url) {
        super(url);
    }

    @Override
    public String getPrivateProtocolName() {
        return PROTOCOL;
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }
}
