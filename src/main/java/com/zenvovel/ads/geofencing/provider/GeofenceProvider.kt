/*
 * Base type for geofence providers. By default isAvailable returns the constant enabled flag,
 * which is true, and stop does nothing.
 */
package com.zenvovel.ads.geofencing.provider

import android.content.Context
import android.content.ContextWrapper
import com.zenvovel.ads.AdResponse

internal abstract class GeofenceProvider(context: Context) : ContextWrapper(context) {

    val enabled = true

    open fun isAvailable(): Boolean {
        return enabled
    }

    open fun stop() { }

    abstract fun send(response: AdResponse, adUnitId: String)

}
