package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.NetworkType

/**
 * The connection type and VPN state may both be unknown, so they are nullable.
 */
internal data class Network(

    /**
     * Network type
     */
    @SerializedName("type")
    val type: NetworkType?,

    /**
     * Whether VPN is active or not
     */
    @SerializedName("vpn")
    val vpn: Boolean?,

)
