/*
 * Exposes an optional OkHttp interceptor whose value is fixed at null.
 */
package com.zenvovel.ads.network2

import okhttp3.Interceptor

internal object InterceptorProvider {
    val interceptor: Interceptor? = null
}
