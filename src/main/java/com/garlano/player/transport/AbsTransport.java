package com.garlano.player.transport;

import android.webkit.MimeTypeMap;

import com.garlano.player.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A way to reach one URL. The defaults describe a transport that opens nothing itself (the player
 * handles the protocol): no stream, no redirect, not a playlist, a content type from the URL's
 * extension. Transports that read the URL override them.
 */
public abstract class AbsTransport {

    /**
     * Null after a no-argument constructor until setURL is called. getContentType and File
     * dereference it.
     */
    public URL url;

    public AbsTransport() {
    }

    public AbsTransport(URL url) {
        this.url = url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    /**
     * Closes the transport if there is one; a null transport (unknown scheme) is ignored.
     */
    public static void safeClose(AbsTransport transport) {
        if (transport != null) {
            transport.close();
        }
    }

    public void connect() throws IOException {
    }

    public void close() {
    }

    public InputStream getConnection() {
        return null;
    }

    public String getContentType() {
        // Null for an unknown or empty extension becomes "". For example ".../live.mp3" gives
        // "audio/mpeg" and ".../live" gives "".
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Utils.getExtension(url.toString()));
        return type == null ? "" : type;
    }

    public String getRedirectLocation() {
        return null;
    }

    public abstract String getPrivateProtocolName();

    public abstract int getDefaultPort();

    public boolean exists() {
        return true;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean usesNetwork() {
        return true;
    }

    public boolean isPotentialPlaylist() {
        return false;
    }
}
