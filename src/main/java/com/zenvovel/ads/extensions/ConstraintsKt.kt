/*
 * Extends the WorkManager constraints builder with a network requirement and returns the same
 * builder, so it can be chained.
 */
package com.zenvovel.ads.extensions

import android.os.Build
import androidx.work.Constraints
import androidx.work.NetworkType

internal fun Constraints.Builder.setOnlyIfConnected() = apply {
    // A connection is only required from API 23 on
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
        setRequiredNetworkType(NetworkType.NOT_REQUIRED)
        return@apply
    }

    setRequiredNetworkType(NetworkType.CONNECTED)
}
