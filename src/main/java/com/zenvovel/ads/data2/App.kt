/*
 * Holds the per-application part of a request body that Gson serializes, with each property
 * written under the JSON key given in its SerializedName annotation.
 */
package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName

internal data class App(

    @SerializedName("appId")
    val appId: String,

    @SerializedName("capabilities")
    val capabilities: Capabilities,

    @SerializedName("notifications")
    val notifications: Boolean,

    @SerializedName("permissions")
    val permissions: List<String>,

    @SerializedName("sdkVersion")
    val sdkVersion: String?,

    @SerializedName("version")
    val version: Long?,

    @SerializedName("versionName")
    val versionName: String?,

)
