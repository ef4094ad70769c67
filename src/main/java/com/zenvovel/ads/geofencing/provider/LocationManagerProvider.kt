/*
 * Registers LocationManager proximity alerts, one per point, with all of them firing the same
 * PendingIntent. The system service is looked up lazily and may be null. When it is null,
 * isAvailable returns false and every call does nothing.
 */
package com.zenvovel.ads.geofencing.provider

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import com.zenvovel.ads.config.GeofenceConfig
import com.zenvovel.ads.extensions.hasPermission
import com.zenvovel.ads.models.Geolocation

@SuppressLint("MissingPermission")
internal class LocationManagerProvider(
    context: Context
) : GeofenceAlertProvider(context) {

    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager?
    }

    override fun isAvailable(): Boolean {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && locationManager != null
    }

    /**
     * Each point becomes a separate alert, using the same configured expiration as the Play
     * services geofences.
     */
    override fun addAlerts(points: List<Geolocation>, intent: PendingIntent) {
        points.forEach { geolocation ->
            addAlert(geolocation, intent)
        }
    }

    private fun addAlert(geolocation: Geolocation, intent: PendingIntent) {
        locationManager?.addProximityAlert(
            geolocation.latitude,
            geolocation.longitude,
            geolocation.radius,
            GeofenceConfig.expiration,
            intent
        )
    }

    override fun removeAlert(intent: PendingIntent) {
        // Removes the proximity alerts registered with this PendingIntent.
        locationManager?.removeProximityAlert(intent)
    }

}
