/*
 * Holds the client location record that the location API returns as JSON, and turns it into an
 * Android Location when both coordinates are present.
 */
package com.zenvovel.ads.location.api

import android.location.Location
import com.google.gson.annotations.SerializedName

internal data class ClientLocation(
    @SerializedName("adminArea")
    val adminArea: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("continent")
    val continent: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("isEu")
    val isEu: Boolean?,
    @SerializedName("isp")
    val isp: String?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("postalCode")
    val postalCode: String?,
    @SerializedName("timezone")
    val timezone: String?
) {
    /**
     * Returns null if either latitude or longitude is null; only the two coordinates are copied,
     * and the other fields are dropped.
     */
    fun toLocation() = latitude?.let { lat ->
        longitude?.let {
            Location("").apply {
                latitude = lat
                longitude = it
            }
        }
    }
}
