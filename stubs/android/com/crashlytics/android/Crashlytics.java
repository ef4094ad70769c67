// Stand-in for Fabric Crashlytics (com.crashlytics.android, not served): breadcrumbs and non-fatal
// reports are written to the log under the tag "Crashlytics". Only the members the tree calls.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();
    private static final String TAG = "Crashlytics";

    private Crashlytics() { }

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, String.valueOf(tag), String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        // Logs only; Crashlytics itself records a non-fatal report.
        Log.w(TAG, "non-fatal", throwable);
    }
}
