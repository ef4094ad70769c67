/*
 * Contract for one id source, which returns null when it has no id.
 */
package com.zenvovel.ads.identifier.providers

import android.content.Context
import com.zenvovel.ads.identifier.AdvertisingId

interface AdvertisingIdProvider {
    fun getAdvertisingInfo(context: Context): AdvertisingId?
}
