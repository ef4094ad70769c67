/*
 * Treats the network provider as enabled when coarse or fine location permission is granted and
 * the location manager reports it enabled.
 */
package com.zenvovel.ads.location.provider

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.zenvovel.ads.extensions.hasAnyPermission

/**
 * Implements the Network location provider, used internally by the SDK.
 */
internal class NetworkLocationProvider(
    context: Context
): BaseLocationProvider(context) {

    override val providerName = LocationManager.NETWORK_PROVIDER

    /**
     * Unlike the GPS provider, either permission is enough here.
     */
    override val isEnabled: Boolean
        get() = hasAnyPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) && super.isEnabled

}
