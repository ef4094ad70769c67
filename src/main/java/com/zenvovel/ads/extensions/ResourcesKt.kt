/*
 * Converts dips to pixels using the display density.
 */
package com.zenvovel.ads.extensions

import android.content.Context

internal fun Context.getDensity() = resources.displayMetrics.density

internal fun Context.dipsToFloatPixels(dips: Number) = dips.toFloat() * getDensity()

/**
 * Adding 0.5 rounds to the nearest pixel: 3 dips at density 1.5 is 4.5, which gives 5.
 */
internal fun Context.dipsToIntPixels(dips: Number) = (dipsToFloatPixels(dips) + 0.5f).toInt()
