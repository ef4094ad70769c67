/*
 * Reports whether an ad response is ready to show. Image ads must load their picture first, other
 * formats succeed at once, and the listener always gets the response with the outcome.
 */
package com.zenvovel.ads

import android.content.Context
import com.zenvovel.ads.image.ImageLoader
import com.zenvovel.ads.network2.http.BitmapCache
import com.zenvovel.ads.utils.StringUtils

internal class AdDelivery(
    private val adResponse: AdResponse,
    private val listener: DeliveryListener
) {

    private fun deliver(delivered: Boolean) {
        listener.onDelivered(adResponse, delivered)
    }

    fun load(context: Context) {
        when (adResponse.format) {
            AdFormat.IMAGE -> loadImage(context)
            else -> deliver(true)
        }
    }

    private fun loadImage(context: Context) {
        val url = adResponse.imageUrl
        // An empty URL fails. A URL string goes through the bitmap cache and anything else through
        // the image loader, where a null image counts as failure.
        if (url.isNullOrEmpty()) deliver(false)
        else if (StringUtils.isUrl(url))
            BitmapCache.load(context, url, ::deliver)
        else
            ImageLoader.load(context, url) {
                deliver(it != null)
            }
    }

    interface DeliveryListener {
        fun onDelivered(response: AdResponse, delivered: Boolean)
    }

}
