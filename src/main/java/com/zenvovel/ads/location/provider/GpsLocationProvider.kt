/*
 * Treats GPS as enabled only when fine location permission is granted and the location manager
 * also reports the provider enabled.
 */
package com.zenvovel.ads.location.provider

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.zenvovel.ads.extensions.hasPermission

/**
 * Implements the GPS location provider, used internally by the SDK.
 */
internal class GpsLocationProvider(
    context: Context
): BaseLocationProvider(context) {

    override val providerName = LocationManager.GPS_PROVIDER

    /**
     * Permission is checked first, so the location manager isn't queried without it.
     */
    override val isEnabled: Boolean
        get() = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && super.isEnabled

}
