/*
 * Sends JSON POST requests without waiting for them: the body is serialized by JsonParser, the
 * request always bypasses the cache, and it runs on the IO dispatcher in GlobalScope.
 */
package com.zenvovel.ads.network.http

import com.zenvovel.ads.extensions.execute
import com.zenvovel.ads.utils.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.CacheControl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal object HttpRequestSender {
    private val mediaType by lazy {
        "application/json; charset=utf-8".toMediaTypeOrNull()
    }

    private val httpClient by lazy {
        HttpClientBuilder.build {
            addInterceptor(RequestInterceptor)
            // Redirects are not followed, so a 3xx response is taken as the final one.
            followRedirects(false)
            followSslRedirects(false)
        }
    }

    /**
     * Any exception while building the request yields null, and post then sends nothing.
     */
    private fun buildRequest(url: String?, block: (Request.Builder.() -> Unit)? = null) = try {
        BitmapCache.buildRequest(url) {
            cacheControl(CacheControl.FORCE_NETWORK)
            block?.invoke(this)
        }
    } catch (e: Throwable) {
        null
    }

    /**
     * post ignores the returned Job, so its caller gets no result back from the request.
     */
    fun launch(request: Request) = GlobalScope.launch(Dispatchers.IO) {
        httpClient.execute(request)
    }

    private fun createRequestBody(body: Any): RequestBody
            = JsonParser.toJson(body).toRequestBody(mediaType)

    fun post(url: String?, body: Any) {
        buildRequest(url) {
            post(createRequestBody(body))
        }?.let { launch(it) }
    }
}
