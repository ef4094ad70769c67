package com.garlano.coreprovider.utils

import android.content.Context
import android.content.res.Configuration

object Utils {

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Pixels to density-independent pixels, rounded down; e.g. 1080 px at density 2 gives 540.
     */
    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).toInt()
}
