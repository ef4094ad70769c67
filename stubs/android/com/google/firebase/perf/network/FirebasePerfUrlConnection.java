// Stand-in for Firebase Performance's URL connection wrapper (com.google.firebase:firebase-perf, not
// served): performance monitoring is not rebuilt, so the connection is handed back unwrapped.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
