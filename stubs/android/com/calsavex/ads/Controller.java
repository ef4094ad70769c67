// Stand-in for the display.io-style SDK core controller of com.calsavex (not in the tree): the
// message logging that SafeWebView calls, onto android.util.Log.
package com.calsavex.ads;

import android.util.Log;

public final class Controller {
    private static final Controller instance = new Controller();

    public static Controller getInstance() {
        return instance;
    }

    /** level: 0 debug, 1 info, 2 and above error */
    public void logMessage(int level, String message, String tag) {
        Log.println(level <= 0 ? Log.DEBUG : level == 1 ? Log.INFO : Log.ERROR, tag, message);
    }
}
