/*
 * Exposes the wrapped AdSize's dimensions in dp directly and in pixels through a Context, without
 * exposing the AdSize itself.
 */
package com.garlano.coreprovider.ads.banners

import android.content.Context
import com.google.android.gms.ads.AdSize

/**
 * Data class wrapping an adaptive banner [AdSize].
 */
data class AdaptiveBannerSize(private val adSize: AdSize) {

    val heightDp
        get() = adSize.height

    fun getHeightInPixels(context: Context) = adSize.getHeightInPixels(context)

    val widthDp
        get() = adSize.width

    fun getWidthInPixels(context: Context) = adSize.getWidthInPixels(context)

}
