/*
 * Describes which location sources the app can use, as two flags that Gson writes under the keys
 * coarseLocation and gpsLocation.
 */
package com.zenvovel.ads.data2

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.device.LocationContext

internal data class Capabilities(

    @SerializedName("coarseLocation")
    val coarseLocation: Boolean,

    @SerializedName("gpsLocation")
    val gpsLocation: Boolean

) {

    companion object {

        /**
         * Each call builds a new LocationContext for the given context and reads both flags from
         * it.
         */
        fun create(context: Context) = LocationContext(context).run {
            Capabilities(
                coarseLocation = hasCoarseLocationPermission(),
                gpsLocation = isGpsLocationEnabled()
            )
        }

    }

}
