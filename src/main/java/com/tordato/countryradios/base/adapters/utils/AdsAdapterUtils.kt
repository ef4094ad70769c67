package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion.Item
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion.NativeAd

/**
 * Returns content items with ads inserted on a grid; returns an empty list when there are no
 * items.
 */
fun <T> injectAdsOnGrid(
    nextAd: () -> AdvancedNativeAd,
    items: List<T>,
    adsEvery: Int,
    adsStartOn: Int,
    spanCount: Int
): List<ItemNativeAdUnion<T>> {
    if (items.isEmpty()) return emptyList()
    val newItemsUnion = mutableListOf<ItemNativeAdUnion<T>>()
    newItemsUnion.addAll(items.map { Item(it) })
    var i = 0
    val enabled = adsEvery > 0
    // A value of 1 avoids modulo by zero when ads are disabled.
    val denominator = if (enabled) adsEvery else 1
    // One ad per grid row of content items, counted before any ad is inserted
    val lastAdIndex = newItemsUnion.size / spanCount
    // For 10 items and spanCount 4, lastAdIndex is 2, so up to three ads are placed.
    while (i <= lastAdIndex) {
        val nextAd = nextAd()
        var nextInsertAt = i * spanCount + i % denominator
        if (enabled) {
            // Indices shift by one per ad already inserted, so the offset pulls the position back
            // to keep the adsStartOn column.
            var distanceMismatch = (nextInsertAt + (adsStartOn - 1) * i) % denominator
            distanceMismatch += (adsStartOn - 1)
            if (distanceMismatch >= denominator) {
                val overhead = distanceMismatch - denominator + 1
                nextInsertAt -= overhead
            }
        }
        // Inserting past the end would throw, so placement stops at the first position beyond the
        // list.
        if (nextInsertAt > newItemsUnion.size) {
            break
        }
        newItemsUnion.add(nextInsertAt, NativeAd(nextAd))
        i++
    }
    return newItemsUnion
}
