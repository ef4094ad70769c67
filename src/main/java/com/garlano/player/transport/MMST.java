/*
 * A variant of the MMS transport that reports the scheme "mmst" and takes everything else from
 * MMS.
 */
package com.garlano.player.transport;

import java.net.URL;

public class MMST extends MMS {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "mmst";

    public MMST () {

    }

    public MMST(URL url) {
        super(url);
    }

    @Override
    public String getPrivateProtocolName() {
        return PROTOCOL;
    }

}
