/*
 * Registers Play services geofences for a list of points and ties all of them to one
 * PendingIntent. addAlerts builds one circular geofence per point and sends them together as a
 * single request. removeAlert drops every geofence registered with that PendingIntent. The client
 * is created lazily and stays null if creation throws, which turns both calls into no-ops.
 */
package com.zenvovel.ads.geofencing.provider

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.zenvovel.ads.config.GeofenceConfig
import com.zenvovel.ads.extensions.hasPermission
import com.zenvovel.ads.extensions.mapToList
import com.zenvovel.ads.models.Geolocation
import com.zenvovel.ads.utils.PlayServicesUtils

internal class GeofencingProvider(
    context: Context
) : GeofenceAlertProvider(context) {

    private val client: GeofencingClient? by lazy {
        try {
            LocationServices.getGeofencingClient(this)
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Needs both fine location permission and Play services; addAlerts itself does not check the
     * permission.
     */
    override fun isAvailable(): Boolean = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            && PlayServicesUtils.isAvailable(this)

    @SuppressLint("MissingPermission")
    override fun addAlerts(points: List<Geolocation>, intent: PendingIntent) {
        val geofences = points
            .mapToList(::createGeofence)

        // The request builder rejects a request with no geofences, so an empty point list returns
        // here.
        if (geofences.isEmpty())
            return

        val request = GeofencingRequest.Builder()
            .addGeofences(geofences)
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .build()

        client?.addGeofences(request, intent)
    }

    override fun removeAlert(intent: PendingIntent) {
        client?.removeGeofences(intent)
    }

    private fun createGeofence(geolocation: Geolocation): Geofence {
        // The region's request ID is the geolocation id, and the same expiration applies to every
        // geofence.
        return Geofence.Builder()
            .setCircularRegion(geolocation.latitude, geolocation.longitude, geolocation.radius)
            .setRequestId(geolocation.id)
            .setExpirationDuration(GeofenceConfig.expiration)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                    or Geofence.GEOFENCE_TRANSITION_EXIT)
            .build()
    }

}
