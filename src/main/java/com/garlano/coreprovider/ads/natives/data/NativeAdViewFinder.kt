package com.garlano.coreprovider.ads.natives.data

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * Data class with all the view references to populate the ad with data.
 */
data class NativeAdViewFinder(
    val inflatedView: ViewGroup,
    val iconFrame: FrameLayout?,
    val iconView: ImageView?,
    val mediaViewContainer: FrameLayout?,
    val headlineView: TextView?,
    val callToActionView: View?,
    val priceView: TextView?
)
