/*
 * Decides whether to show an ad push by checking if the device location falls inside any of the
 * response's geolocations. send first tries a location resolved on the device. If there is none,
 * it fetches one from the remote location API on an IO coroutine. stop cancels that pending fetch.
 */
package com.zenvovel.ads.geofencing.provider

import android.content.Context
import android.location.Location
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.ZenvovelLog
import com.zenvovel.ads.location.LocationResolver
import com.zenvovel.ads.location.api.LocationApiHolder
import com.zenvovel.ads.push.PushNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class LocationPushProvider(
    context: Context
) : GeofenceProvider(context) {

    /**
     * Only the coroutine from the latest send is kept here, so stop cancels just that one.
     */
    private var job: Job? = null

    override fun stop() {
        job?.cancel()
        job = null
    }

    override fun send(response: AdResponse, adUnitId: String) {
        val location = LocationResolver.resolveLocation(this)

        if (location != null) {
            notifyIfNearby(response, location)
            return
        }

        // No location available on the device: fetch it from the API instead
        job = GlobalScope.launch(Dispatchers.IO) {
            val apiResponse = try {
                LocationApiHolder.getApi().fetchLocation()
            } catch (e: Throwable) {
                ZenvovelLog.e("Exception caught", e)
                null
            }

            val clientLocation = apiResponse?.result?.toLocation()

            if (clientLocation != null) {
                notifyIfNearby(response, clientLocation)
            }
        }
    }

    private fun notifyIfNearby(response: AdResponse, location: Location) {
        // A null list, or one where no geolocation contains the location, means no push; a single
        // match is enough.
        val geolocations = response.geolocations ?: return

        if (geolocations.none { geolocation -> geolocation.contains(location) }) {
            return
        }

        PushNotifier(this, response).send()
    }

}
