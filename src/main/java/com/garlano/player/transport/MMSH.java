/*
 * A variant of the MMS transport that reports the scheme "mmsh" and takes everything else from
 * MMS.
 */
package com.garlano.player.transport;

import java.net.URL;

public class MMSH extends MMS {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "mmsh";

    public MMSH () {

    }

    public MMSH(URL url) {
        super(url);
    }

    @Override
    public String getPrivateProtocolName() {
        return PROTOCOL;
    }

}
