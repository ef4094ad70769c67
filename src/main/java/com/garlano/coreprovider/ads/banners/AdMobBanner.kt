/*
 * Computes AdMob banner sizes for an activity. The adaptive size is derived from the display width
 * in dp and wrapped in AdaptiveBannerSize, and a configured custom size is mapped directly to an
 * AdSize.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.util.DisplayMetrics
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.utils.Utils
import com.google.android.gms.ads.AdSize

private fun Activity.calculateAdaptiveBannerSize(): AdSize {
    val outMetrics = DisplayMetrics()
    // Determine the screen width (less decorations) to use for the ad width.
    @Suppress("DEPRECATION")
    windowManager.defaultDisplay.getMetrics(outMetrics)

    val widthPixels = outMetrics.widthPixels.toFloat()
    val density = outMetrics.density

    // Converts pixels to dp, truncating: 1080 px at density 2.625 gives 411.43, so the ad width is
    // 411 dp.
    val adWidth = (widthPixels / density).toInt()

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this, adWidth
    )
}

private fun Activity.calculateSmartBannerSize(widthPx: Int): AdSize {
    val context = applicationContext
    return if (Utils.isLandscape(context)) {
        if (Utils.pxToDp(context, widthPx) < AdSize.LEADERBOARD.width) AdSize.BANNER else AdSize.LEADERBOARD
    } else {
        AdSize.SMART_BANNER
    }
}

fun Activity.getAdaptiveBannerSize(): AdaptiveBannerSize {
    return AdaptiveBannerSize(calculateAdaptiveBannerSize())
}

/**
 * A null custom size yields null; otherwise width and height become the AdSize dimensions in dp.
 */
internal fun BannerAdsConfiguration.CustomSize?.toAdmob() = this?.let { AdSize(it.width, it.height) }
