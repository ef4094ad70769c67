/*
 * Reads the advertising id and the limit-ad-tracking flag from Settings.Secure, and throws instead
 * of returning when either value is absent.
 */
package com.zenvovel.ads.identifier.providers

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import com.zenvovel.ads.identifier.AdvertisingId

object SettingsProvider : AdvertisingIdProvider {
    override fun getAdvertisingInfo(context: Context): AdvertisingId {
        val resolver = context.contentResolver
        val advertisingId = resolver.readAdvertisingId()
        val limitAdTracking = resolver.readLimitAdTracking()

        // -1 is the default when limit_ad_tracking is unset, so a missing setting or a null or
        // empty id throws IllegalArgumentException.
        require(!advertisingId.isNullOrEmpty() && limitAdTracking != -1)

        // Any nonzero value counts as limited, so 1 gives true and 0 gives false.
        return AdvertisingId(advertisingId, limitAdTracking != 0)
    }

    private fun ContentResolver.readLimitAdTracking() =
        Settings.Secure.getInt(this, "limit_ad_tracking", -1)

    private fun ContentResolver.readAdvertisingId(): String? =
        Settings.Secure.getString(this, "advertising_id")
}
