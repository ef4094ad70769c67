/*
 * Exposes a JavaScript-callable close() that reports AdEvent.CLOSE to the supplied listener.
 */
package com.zenvovel.ads.webview

import android.webkit.JavascriptInterface
import com.zenvovel.ads.models.AdEvent

class AdJsBridge(private val listener: (AdEvent) -> Unit) {

    @Suppress("unused")
    @JavascriptInterface
    fun close() = listener(AdEvent.CLOSE)

}
