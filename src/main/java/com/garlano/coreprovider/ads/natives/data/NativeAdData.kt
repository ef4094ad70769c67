package com.garlano.coreprovider.ads.natives.data

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * Class encapsulating the ad data needed for any rendered ad object.
 *
 * @param adIcon Either an Uri, Drawable or None
 * @param enableMediaView If the ad should display the content media (video/image)
 * @param callToAction Ad call to action text.
 * @param headline Ad headline.
 * @param adPrice Ad price, if available.
 */
data class NativeAdData(
    val adIcon: AdIconContainer,
    val enableMediaView: Boolean,
    val headline: String?,
    val callToAction: String?,
    val adPrice: String?
) {

    /**
     * Class for Ad icons that are initialized in different ways.
     */
    sealed class AdIconContainer {

        /**
         * Ad icon given by an [Uri].
         *
         * @param uri Loaded icon [Uri].
         */
        data class AdIconUri(val uri: Uri) : AdIconContainer()

        /**
         * Ad icon given by a [Drawable].
         *
         * @param drawable Loaded icon [Drawable].
         */
        data class AdIconDrawable(val drawable: Drawable) : AdIconContainer()

        /**
         * Icon object for ads that have no icon resources.
         */
        object None : AdIconContainer()
    }
}
