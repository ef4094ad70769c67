package com.zenvovel.ads.extensions

import java.util.Calendar

@Suppress("BooleanMethodIsAlwaysInverted")
internal fun IntRange.containsHour(
    hour: Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
) = if (last > first) {
    hour in first..last
} else {
    // Otherwise the window wraps midnight: 22..6 matches any hour except 7 through 21, so both
    // ends are included.
    hour !in (last + 1) until first
}
