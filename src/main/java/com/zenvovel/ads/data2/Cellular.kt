package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.CellNetworkType

/**
 * Operator data. Every field is nullable, so unavailable values can be left empty.
 */
internal data class Cellular(

    /**
     * The carrier name
     */
    @SerializedName("carrier")
    val carrier: String?,

    /**
     * The Mobile Country Code
     */
    @SerializedName("mcc")
    val mcc: String?,

    /**
     * The Mobile Network Code
     */
    @SerializedName("mnc")
    val mnc: String?,

    /**
     * The network country code
     */
    @SerializedName("networkCountry")
    val networkCountry: String?,

    /**
     * The cell network type
     */
    @SerializedName("networkType")
    val networkType: CellNetworkType?,

    /**
     * The cell signal strength
     */
    @SerializedName("signalStrength")
    val signalStrength: Int?,

    /**
     * The SIM country code
     */
    @SerializedName("simCountry")
    val simCountry: String?

)
