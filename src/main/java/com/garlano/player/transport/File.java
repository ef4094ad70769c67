package com.garlano.player.transport;

import com.garlano.player.utils.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A local file (file:// URL), read like a downloaded playlist.
 */
public class File extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "file";
    public static final int DEFAULT_PORT = -1;
    public InputStream is = null;

    public File() {
    }

    public File(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {
        is = new FileInputStream(url.getPath());
    }

    @Override
    public void close() {
        // Also works before connect, since closeInputStream ignores a null stream.
        Utils.closeInputStream(is);
    }

    @Override
    public InputStream getConnection() {
        return is;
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
    public boolean exists() {
        // Checks the path without opening it, so connect is not needed first.
        return new java.io.File(url.getPath()).exists();
    }

    @Override
    public boolean isConnected() {
        return is != null;
    }

    @Override
    public boolean usesNetwork() {
        return false;
    }

    @Override
    public boolean isPotentialPlaylist() {
        return true;
    }
}
