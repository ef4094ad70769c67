/*
 * Assembles a full request body from the inherited identifiers plus app, cellular, device,
 * location, network and user sections, each filled by a collector. Property initializers run in
 * declaration order inside the constructor, so all collection happens synchronously when the
 * object is built. The location and user sections are filled only when ConsentManager allows
 * collection; otherwise they stay null.
 */
package com.zenvovel.ads.network.model

import android.content.Context
import android.location.Location
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.consent.ConsentManager
import com.zenvovel.ads.location.LocationResolver
import com.zenvovel.ads.network.collectors.AppInfoCollector
import com.zenvovel.ads.network.collectors.DeviceInfoCollector
import com.zenvovel.ads.network.collectors.LocationCollector
import com.zenvovel.ads.network.collectors.NetworkInfoCollector
import com.zenvovel.ads.network.collectors.TelephonyCollector
import com.zenvovel.ads.network.collectors.UserInfoCollector
import kotlin.jvm.Transient

internal open class RequestInfo(
    context: Context,
    location: Location? = null
) : DeviceIdentifiers(context) {

    /**
     * Gson skips transient fields, so neither lazy holder appears in the JSON output.
     */
    @delegate:Transient
    private val canCollect by lazy { ConsentManager.canCollectData(context) }

    /**
     * Uses the location passed to the constructor and resolves one only if that is null; because
     * this is lazy, resolution never runs when consent is denied.
     */
    @delegate:Transient
    private val location by lazy { location ?: LocationResolver.resolveLocation(context) }
    
    // ====== App ======

    @SerializedName("app")
    val app = AppInfoCollector.collect(context)

    // ====== Cellular ======

    @SerializedName("cellular")
    val cellular = TelephonyCollector.collect(context)

    // ====== Device ======

    @SerializedName("device")
    val device = DeviceInfoCollector.collect(context)

    // ====== Location ======

    @SerializedName("location")
    val location2 = if (canCollect)
        /**
         * A null location gives a null location section even when collection is allowed.
         */
        this.location?.let { LocationCollector.collect(context, it, true) }
    else null

    // ====== Network ======

    @SerializedName("network")
    val network = NetworkInfoCollector.collect(context)

    // ====== User ======

    @SerializedName("user")
    val user = if (canCollect) UserInfoCollector.collect(context) else null

}
