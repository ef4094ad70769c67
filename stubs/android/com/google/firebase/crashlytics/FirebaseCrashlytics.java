// Stand-in for Firebase Crashlytics (the served aar needs Firebase's component discovery from merged
// manifests and a settings server, and fails under Robolectric): a non-fatal report is written to
// the log under the tag "Crashlytics". Only the members the tree calls.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() { }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        // Logged here; Crashlytics attaches it to reports.
        Log.i("Crashlytics", message);
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
