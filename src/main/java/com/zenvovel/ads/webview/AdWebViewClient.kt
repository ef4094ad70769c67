/*
 * Routes WebView callbacks for AdWebView instances to an optional listener and ignores any other
 * WebView. Page completion becomes onPageLoaded, and both error-callback overloads become onError.
 * Both URL-override overloads go through handleUrl, so the old and new platform signatures behave
 * the same.
 */
package com.zenvovel.ads.webview

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenvovel.ads.models.AdEvent

class AdWebViewClient(
    var listener: AdWebView.AdWebViewListener? = null
) : WebViewClient() {

    /* PUBLIC */

    override fun onPageFinished(view: WebView, url: String) {
        if (view !is AdWebView) return
        listener?.onPageLoaded(view)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) =
        notifyError(view)

    /**
     * Request-based overload; passes the request URL as a string, or null if it has none.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
        handleUrl(view, request.url?.toString())

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) =
        notifyError(view)

    override fun shouldOverrideUrlLoading(view: WebView, url: String?) =
        handleUrl(view, url)

    /* PRIVATE */

    private fun notifyError(view: WebView) {
        if (view !is AdWebView) return
        listener?.onError(view)
    }

    /**
     * Attempts to handle a URL loaded by an ad web view.
     *
     * @return `true` if the view is an [AdWebView].
     */
    private fun handleUrl(awv: WebView, url: String?): Boolean {
        // Returning false lets a non-ad WebView load the URL itself.
        if (awv !is AdWebView) return false

        // Only handle click-activated requests for HTTP(S) and zenvovel: URLs.
        if (awv.wasClicked && !url.isNullOrEmpty()) {
            val uri = Uri.parse(url)

            // A scheme other than http, https or zenvovel, or no scheme at all, falls through and
            // is dropped.
            if (uri.scheme == "http" || uri.scheme == "https")
                listener?.onUrlClicked(awv, url)
            else if (uri.scheme == "zenvovel") {
                val event = AdEvent.parse(uri)
                // Returning true for every ad view stops it from navigating, even for unclicked or
                // empty URLs.
                if (event != null) listener?.onAdEvent(event)
            }
        }

        return true
    }

}
