/*
 * Transport for rtmpt URLs, built like the rtmp one but with a default port of 80. It never
 * connects, has no stream, and reports itself as neither connected nor a potential playlist. Its
 * content type is looked up from the URL's file extension.
 */
package com.garlano.player.transport;

import android.webkit.MimeTypeMap;

import com.garlano.player.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RTMPT extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "rtmpt";
    public static final int DEFAULT_PORT = 80;

    public RTMPT () {

    }

    public RTMPT(URL url) {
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
        // An extension that MimeTypeMap does not know yields null, which becomes an empty string,
        // so callers never receive null here.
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
