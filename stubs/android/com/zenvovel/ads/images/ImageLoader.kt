// Stand-in for the Zenvovel SDK's creative image loader (not in the tree; the ad service is not
// rebuilt): shows a plain placeholder in place of the creative.
package com.zenvovel.ads.images

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView

internal object ImageLoader {
    fun load(imageView: ImageView, url: String, callback: (Boolean) -> Unit) {
        imageView.setImageDrawable(ColorDrawable(Color.rgb(0x60, 0x7D, 0x8B)))
        callback(true)
    }
}
