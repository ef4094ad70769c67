/*
 * Describes the display size in pixels for Gson serialization. fromContext reads the real metrics
 * of the default display, and returns null when there is no window manager or display.
 */
package com.zenvovel.ads.data2

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.gson.annotations.SerializedName

internal data class Screen(
    @SerializedName("height")
    val height: Int,
    @SerializedName("width")
    val width: Int
) {
    companion object {
        fun fromContext(context: Context): Screen? {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            windowManager?.defaultDisplay?.let {
                val metrics = DisplayMetrics()
                it.getRealMetrics(metrics)
                // Height comes first, so a 1080x2400 panel yields Screen(2400, 1080).
                return Screen(metrics.heightPixels, metrics.widthPixels)
            }

            return null
        }
    }
}
