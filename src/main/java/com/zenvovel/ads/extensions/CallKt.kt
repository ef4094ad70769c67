/*
 * Suspends until an OkHttp call completes, enqueuing it through Firebase Performance so the
 * request is traced. Cancelling the coroutine cancels the call.
 */
package com.zenvovel.ads.extensions

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->
    FirebasePerfOkHttpClient.enqueue(this, object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A cancelled call reports an IOException here, and skipping it avoids resuming a
            // continuation that is already cancelled.
            if (continuation.isCancelled) return
            continuation.resumeWithException(e)
        }
        override fun onResponse(call: Call, response: Response) {
            // The caller receives the open response and must close it.
            continuation.resume(response)
        }
    })
    continuation.invokeOnCancellation {
        try {
            cancel()
        } catch (e: Throwable) {}
    }
}
