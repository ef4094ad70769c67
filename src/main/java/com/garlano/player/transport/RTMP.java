/*
 * Transport for rtmp URLs that never opens a connection: connect and close do nothing,
 * getConnection returns null and isConnected is always false. The only derived value is the
 * content type, guessed from the URL's file extension, and the default port is 1935.
 */
package com.garlano.player.transport;

import android.webkit.MimeTypeMap;

import com.garlano.player.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RTMP extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "rtmp";
    public static final int DEFAULT_PORT = 1935;

    public RTMP () {}

    public RTMP(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public boolean isPotentialPlaylist() {
        return false;
    }

    @Override
    public void close() {        
    }

    @Override
    public InputStream getConnection() {       
        return null;
    }

    @Override
    public String getContentType() {       
        final String extension = Utils.getExtension(url.toString());
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Android's MimeTypeMap returns null for an unknown extension, and that is mapped to an
        // empty string so this method never returns null.
        return type == null ? "" : type;
    }

    @Override
    public String getRedirectLocation() {
        return null;
    }

    @Override
    public String getPrivateProtocolName() {
        return PROTOCOL;
    }

    @Override
    public int getDefaultPort() {
        return DEFAULT_PORT;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public boolean usesNetwork() {
        return true;
    }
}
