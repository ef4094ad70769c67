package com.garlano.player.transport;

import java.net.URL;

/**
 * Microsoft Media Server protocol, opened by the player itself; MMSH and MMST only rename it.
 */
public class MMS extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "mms";
    /**
     * 1755 is the well-known MMS port.
     */
    public static final int DEFAULT_PORT = 1755;

    public MMS() {
    }

    public MMS(URL url) {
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
