/*
 * Advertising identifier plus its limit-ad-tracking flag, with Gson-pinned JSON names.
 */
package com.zenvovel.ads.identifier

import com.google.gson.annotations.SerializedName

data class AdvertisingId(
    @SerializedName("id")
    val id: String,
    @SerializedName("limitAdTracking")
    val limitAdTracking: Boolean
)
