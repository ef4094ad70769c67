package com.tappx.net.support;

import com.tappx.net.NetworkResponse;
import com.tappx.net.Request;
import com.tappx.net.Response;

import java.io.UnsupportedEncodingException;

/**
 * A canned request for retrieving the response body at a given URL as a String.
 */
public class TextRequest extends Request<String> {

    /** Lock to guard listener as it is cleared on cancel() and read on delivery. */
    public final Object lock = new Object();

    /**
     * Cleared to null by cancel(), so a cancelled request delivers nothing; read and write it only
     * while holding lock.
     */
    public Response.Listener<String> listener;

    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public TextRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Creates a new request with method 0.
     *
     * @param url URL to fetch the string at
     * @param listener Listener to receive the String response
     * @param errorListener Error listener, or null to ignore errors
     */
    public TextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this(0, url, listener, errorListener);
    }

    /**
     * super.cancel() runs first and the listener is cleared afterwards.
     */
    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    public void deliverResponse(String response) {
        deliverString(response);
    }

    public void deliverString(String response) {
        Response.Listener<String> listenerLocalCopy;
        // Copy the listener under the lock, then call it outside the lock so that a slow callback
        // never blocks cancel().
        synchronized (lock) {
            listenerLocalCopy = listener;
        }
        // A null copy means the request was cancelled before delivery, and the response is then
        // dropped.
        if (listenerLocalCopy != null) {
            listenerLocalCopy.onResponse(response);
        }
    }

    @Override
    public Response<String> parseResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response headers, and the cache entry is built from those
            // same headers.
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Fall back to the platform default charset
            parsed = new String(response.data);
        }
        return Response.success(parsed, HeaderParser.parseCacheHeaders(response));
    }
}
