/*
 * Builds an AdWebView on the application context, enables JavaScript caching and attaches the
 * given listener.
 */
package com.zenvovel.ads.webview

import android.content.Context

object AdWebViewFactory {

    fun createWebView(context: Context, listener: AdWebView.AdWebViewListener?): AdWebView {
        return AdWebView(context.applicationContext).apply {
            enableJavascriptCaching()
            this.listener = listener
        }
    }

}
