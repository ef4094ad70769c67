// Stand-in for Firebase Performance Monitoring (not served): OkHttp call tracing. There is no
// performance backend, so the call is enqueued as it is, untraced.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() { }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
