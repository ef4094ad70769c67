package com.calsavex.ads.ads.components;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.calsavex.ads.Controller;

/*
    This class is an extension of standard Android WebView implementation
    that catches and logs errors thrown by setOverScrollMode.
 */

public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    /**
     * Failures are swallowed so view setup continues; exceptions without a message are dropped
     * without any logging.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Exception e) {
            // e is never null inside a catch, so only the message check has effect.
            if (e != null && e.getMessage() != null) {
                e.printStackTrace();
                Controller.getInstance().logMessage(2, "WebView Error: " +
                                Log.getStackTraceString(e), SafeWebView.class.getSimpleName());
            }
        }
    }

}
