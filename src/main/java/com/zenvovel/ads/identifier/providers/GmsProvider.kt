/*
 * Reads the id from Google Play services. AdvertisingIdClient blocks, so it is reached only
 * through the loader's background coroutine.
 */
package com.zenvovel.ads.identifier.providers

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.zenvovel.ads.identifier.AdvertisingId

object GmsProvider : AdvertisingIdProvider {
    override fun getAdvertisingInfo(context: Context): AdvertisingId? {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        return info?.let {
            // A null id makes the whole method return null instead of building an object.
            AdvertisingId(id = it.id ?: return null, limitAdTracking = it.isLimitAdTrackingEnabled)
        }
    }
}
