/*
 * Tags each adapter row as either a content value or a native ad view.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

sealed interface ItemNativeAdUnion<T> {
    data class Item<T>(val value: T) : ItemNativeAdUnion<T>
    data class NativeAd<T>(val nativeAd: AdvancedNativeAd) : ItemNativeAdUnion<T>
}
