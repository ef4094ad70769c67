/*
 * Turns Play Store web links into market URIs and passes other URIs through unchanged.
 */
package com.zenvovel.ads.network2

import android.net.Uri

internal object UriResolver {
    fun normalizeUri(uri: Uri) = when (uri.host) {
        "market.android.com", "play.google.com" -> {
            Uri.parse("market://details?id=${uri.getQueryParameter("id")}")
        }
        else -> uri
    }

    fun parseUri(url: String) = normalizeUri(Uri.parse(url))
}
