package com.zenvovel.ads.location.provider

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * Base implementation of a location provider, used internally by the SDK.
 */
@SuppressLint("MissingPermission")
internal abstract class BaseLocationProvider(
    context: Context
): LocationContextWrapper(context) {

    /**
     * The name of the provider.
     */
    protected abstract val providerName: String

    /**
     * Indicates if provider is enabled or not.
     */
    open val isEnabled: Boolean
        get() {
            // A missing or unexpected location service counts as disabled instead of throwing.
            val manager = (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                ?: return false

            // Permission checks are left to subclasses, which test them before delegating here.
            return manager.isProviderEnabled(providerName)
        }

    /**
     * The last known [Location] of the provider.
     */
    open val location: Location?
        get() = runCatching {
            (getSystemService(LOCATION_SERVICE) as? LocationManager)
                ?.takeIf { isEnabled }
                ?.getLastKnownLocation(providerName)
        }.getOrNull()

}
