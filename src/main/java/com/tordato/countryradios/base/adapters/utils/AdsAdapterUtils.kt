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
    gridSpanCount: Int,
    adSpanSize: Int,
    adInterval: Int
): List<ItemNativeAdUnion<T>> {
    if (items.isEmpty()) return emptyList()
    val newItemsUnion = mutableListOf<ItemNativeAdUnion<T>>()
    newItemsUnion.addAll(items.map { Item(it) })
    var i = 0
    val isGrid = gridSpanCount > 0
    // A value of 1 avoids modulo by zero when not on a grid.
    val columns = if (isGrid) gridSpanCount else 1
    // One ad per adInterval content items, counted before any ad is inserted
    val lastAdIndex = newItemsUnion.size / adInterval
    // For 10 items and adInterval 4, lastAdIndex is 2, so up to three ads are placed.
    while (i <= lastAdIndex) {
        val nextAd = nextAd()
        var nextInsertAt = i * adInterval + i % columns
        if (isGrid) {
            // Indices shift by one per ad already inserted, so the offset pulls the position back
            // to keep the ad at the start of a row.
            var distanceMismatch = (nextInsertAt + (adSpanSize - 1) * i) % columns
            distanceMismatch += (adSpanSize - 1)
            if (distanceMismatch >= columns) {
                val overhead = distanceMismatch - columns + 1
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
