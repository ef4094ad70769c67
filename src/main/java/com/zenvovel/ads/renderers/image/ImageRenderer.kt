/*
 * Renders an image ad: onRender takes the response's image URL, loads it into a new ImageView and,
 * once loading finishes, either reports NO_FILL or hands the view on with click handling attached.
 */
package com.zenvovel.ads.renderers.image

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdFormat
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.images.ImageLoader

internal class ImageRenderer(
    adView: View,
    adResponse: AdResponse,
    listener: BaseRenderer.AdRendererListener
) : BaseRenderer<ImageView>(adView, adResponse, listener) {

    companion object {
        @JvmStatic
        fun canRender(response: AdResponse) = response.hasFormat(AdFormat.IMAGE)
    }


    // Lifecycle methods

    override fun onRender(context: Context) {
        val url = adResponse.getImageUrl()

        // A missing URL is reported as NO_FILL before any view is built.
        if (url == null) {
            deliverError(AdError.NO_FILL)
            return
        }

        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER

        // The callback receives whether loading succeeded; a failed load ends with NO_FILL and no
        // view delivered.
        ImageLoader.load(imageView, url) { successful ->
            if (!successful) {
                deliverError(AdError.NO_FILL)
                return@load
            }

            attachClickListener(imageView)
            deliverView(imageView)
        }
    }

}
