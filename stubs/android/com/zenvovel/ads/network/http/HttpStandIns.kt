// Stand-ins for the Zenvovel SDK's HTTP helpers (com.zenvovel.ads.network.http; not in the tree):
// the OkHttp client builder, its interceptors and the request builder.
package com.zenvovel.ads.network.http

import com.zenvovel.ads.network2.InterceptorProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

internal object HttpClientBuilder {
    fun build(block: OkHttpClient.Builder.() -> Unit): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .apply { InterceptorProvider.interceptor?.let { addInterceptor(it) } }
        .apply(block)
        .build()
}

/** JSON API requests */
internal object HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}

/** report requests: never from a cache */
internal object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain) =
        chain.proceed(chain.request().newBuilder().header("Cache-Control", "no-cache").build())
}

internal object BitmapCache {
    /** throws on a null or malformed URL */
    fun buildRequest(url: String?, block: Request.Builder.() -> Unit): Request =
        Request.Builder().url(requireNotNull(url)).apply(block).build()
}
