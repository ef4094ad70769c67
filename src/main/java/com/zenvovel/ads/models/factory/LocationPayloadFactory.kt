/*
 * Builds a ClientPayload from app info, the caller's data and, when consent allows, the device's
 * last known location.
 */
package com.zenvovel.ads.models.factory

import android.content.Context
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.location.LocationResolver
import com.zenvovel.ads.models.ClientPayload
import com.zenvovel.ads.network.collectors.AppInfoCollector
import com.zenvovel.ads.network.collectors.LocationCollector

internal object LocationPayloadFactory {
    fun create(
        context: Context,
        data: Any?
    ): ClientPayload {
        // Without consent the resolver is never called, so no location is read and the payload's
        // location part is null.
        val location = if (ConsentManager.canCollectData(context))
            LocationResolver.resolveLocation(context) else null

        // When no provider gave a location, the collector is skipped and null is passed instead.
        return ClientPayload(
            AppInfoCollector.collect(context),
            data,
            location?.let { LocationCollector.collect(context, it, false) }
        )
    }
}
