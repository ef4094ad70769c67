/*
 * Ad request body that adds the unit id and an optional size to RequestInfo, using the Gson field
 * names.
 */
package com.zenvovel.ads

import android.content.Context
import android.graphics.Point
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.network.model.RequestInfo

internal class AdRequest2(
    context: Context,
    adUnitId: String
) : RequestInfo(context) {

    @SerializedName("adHeight")
    var adHeight: Int? = null

    @SerializedName("adUnitId")
    val adUnitId = adUnitId

    @SerializedName("adWidth")
    var adWidth: Int? = null

    /**
     * A null size clears both dimensions.
     */
    fun setSize(size: Point?) {
        adHeight = size?.y
        adWidth = size?.x
    }

}
