// Stand-in for Firebase Performance Monitoring (not served): network tracing. There is no
// performance backend, so a connection is returned as it is, untraced.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() { }

    public static Object instrument(Object connection) {
        return connection;
    }
}
