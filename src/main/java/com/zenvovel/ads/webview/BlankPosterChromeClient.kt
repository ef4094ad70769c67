/*
 * Supplies a blank 10×10 ARGB_8888 bitmap, created on each call, as the default video poster.
 */
package com.zenvovel.ads.webview

import android.graphics.Bitmap
import android.webkit.WebChromeClient

class BlankPosterChromeClient : WebChromeClient() {

    override fun getDefaultVideoPoster(): Bitmap =
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

}
