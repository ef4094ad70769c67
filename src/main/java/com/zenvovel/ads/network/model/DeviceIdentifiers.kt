/*
 * Supplies the identifier fields that RequestInfo inherits, and reads both of them eagerly during
 * construction.
 */
package com.zenvovel.ads.network.model

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.identifier.AdvertisingIdLoader
import com.zenvovel.ads.config.AppSettings
import kotlinx.coroutines.runBlocking

internal open class DeviceIdentifiers(context: Context) {

    @SerializedName("assetKey")
    val assetKey = AppSettings.getAssetKey(context)

    /**
     * Blocks the calling thread until the advertising ID loads, and throws
     * IllegalArgumentException if its id is null.
     */
    @SerializedName("udid")
    val udid = runBlocking { requireNotNull(AdvertisingIdLoader.awaitAdvertisingId(context).id) }

}
