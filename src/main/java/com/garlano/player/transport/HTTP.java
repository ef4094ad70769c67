/*
 * Fetches a resource over HTTP with a GET request and exposes its body stream, content type and
 * redirect location to the transport layer. connect must run first: it fills conn, is,
 * mResponseCode, mContentType and mRedirectLocation, which stay null or -1 until then. close
 * releases both the stream and the connection.
 */
package com.garlano.player.transport;

import com.garlano.player.utils.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTP extends AbsTransport {

    public static String getProtocolName() {
        return PROTOCOL;
    }

    public static final String PROTOCOL = "http";
    public static final int DEFAULT_PORT = 80;
    public HttpURLConnection conn = null;
    public InputStream is = null;
    public int mResponseCode = -1;
    public String mContentType = null, mRedirectLocation = null;

    public HTTP () {

    }

    public HTTP(URL url) {
        super(url);
    }

    @Override
    public void connect() throws IOException {

        conn = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        conn.setRequestMethod("GET");

        conn.setRequestProperty("User-Agent", "curl/7.51.0");
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // setRequestProperty replaces the earlier value, so the request goes out with
        // Accept-Encoding set to identity only.
        conn.setRequestProperty("Accept-Encoding", "identity");

        mResponseCode = conn.getResponseCode();
        mRedirectLocation = conn.getHeaderField("Location");
        // HttpURLConnection gives -1 when the reply is not valid HTTP, and that case is treated as
        // a plain 200.
        if (mResponseCode == -1) {
            mResponseCode = 200;
        }
        // getInputStream, called after this, throws an IOException for response codes of 400 and
        // up, so is stays null and isConnected reports false.
        mContentType = conn.getContentType();
        is = conn.getInputStream();
    }

    @Override
    public boolean isPotentialPlaylist() {
        return true;
    }

    @Override
    public void close() {       
        Utils.closeInputStream(is);
        Utils.closeHttpConnection(conn);
    }

    @Override
    public InputStream getConnection() {
        return is;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public String getRedirectLocation() {
        return mRedirectLocation;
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
        return true;
    }

    @Override
    public boolean isConnected() {
        return is != null;
    }

    @Override
    public boolean usesNetwork() {
        return true;
    }

}
