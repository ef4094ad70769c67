/*
 * Holds the device part of a Gson-serialized request body: hardware and OS identity, screen,
 * locale, battery and installed apps, each under its SerializedName key.
 */
package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.DeviceType
import com.zenvovel.ads.models.ScreenOrientation

/**
 * Only apps, emulator, os and type are non-nullable; every other field may be null, and Gson
 * leaves null fields out of the JSON by default.
 */
internal data class Device(

    @SerializedName("apps")
    val apps: List<InstalledApp>,

    @SerializedName("battery")
    val battery: Int?,

    @SerializedName("brand")
    val brand: String?,

    @SerializedName("device")
    val device: String?,

    /**
     * Whether the device runs on an emulator or not.
     */
    @SerializedName("emulator")
    val emulator: Boolean,

    @SerializedName("language")
    val language: String?,

    @SerializedName("model")
    val model: String?,

    @SerializedName("orientation")
    val orientation: ScreenOrientation?,

    @SerializedName("os")
    val os: String,

    @SerializedName("osVersion")
    val osVersion: String?,

    @SerializedName("screen")
    val screen: Screen?,

    @SerializedName("timezone")
    val timezone: String?,

    @SerializedName("type")
    val type: DeviceType,

    @SerializedName("userAgent")
    val userAgent: String?

)
