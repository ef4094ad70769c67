// Stand-ins for the Zenvovel SDK's device helpers (com.zenvovel.ads.device; not in the tree).
package com.zenvovel.ads.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.location.LocationManager
import com.zenvovel.ads.extensions.hasAnyPermission
import com.zenvovel.ads.models.ScreenOrientation

internal object DeviceInfo {
    fun lockOrientation(activity: Activity, orientation: ScreenOrientation) {
        activity.requestedOrientation = when (orientation) {
            ScreenOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            ScreenOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}

internal class LocationContext(base: Context) : ContextWrapper(base) {
    fun hasCoarseLocationPermission() =
        hasAnyPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    fun isGpsLocationEnabled() = runCatching {
        (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)
    }.getOrDefault(false)
}
