/*
 * Fetches the last known location from Huawei's fused location client and reports it to the caller
 * as a LocationValue. Without location permission, or when the client has no location, the error
 * callback receives a RuntimeException. Task failures pass their own exception through. All errors
 * are dropped when onError is null.
 */
package com.garlano.coreprovider.location

import android.content.Context

import com.huawei.hms.location.LocationServices

import java.lang.RuntimeException

internal class LocationProviderImpl(private val context: Context) : LocationProvider {

    override fun getLastLocation(
        onSuccess: (LocationValue) -> Unit,
        onError: ((error: Throwable) -> Unit)?
    ) {
        if (LocationProvider.hasPermission(context)) {
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            val locationTask = fusedLocationProviderClient.lastLocation
            locationTask
                .addOnSuccessListener { location ->
                    location?.let {
                        val locationValue = LocationValue(location.latitude, location.longitude)
                        onSuccess.invoke(locationValue)
                    } ?: onError?.invoke(RuntimeException("Last location is not available"))
                }
                .addOnFailureListener { exception ->
                    onError?.invoke(exception)
                }
        } else {
            onError?.invoke(RuntimeException("Location permissions were not granted"))
        }
    }
}
