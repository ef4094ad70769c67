package com.zenvovel.ads.location

import android.content.Context
import com.zenvovel.ads.location.provider.GpsLocationProvider
import com.zenvovel.ads.location.provider.NetworkLocationProvider

/**
 * Returns the first last known location available through GPS or, as a fallback,
 * the network provider.
 */
internal object LocationResolver {
    /**
     * The sequence is lazy, so the network provider is only queried when GPS yields no last known
     * location; null when neither has one.
     */
    fun resolveLocation(context: Context) = sequenceOf(
        GpsLocationProvider(context),
        NetworkLocationProvider(context)
    ).mapNotNull { it.location }.firstOrNull()
}
