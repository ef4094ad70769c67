/*
 * Gson request body for a consent submission, built from an asset key, the udid and a Consent,
 * with each field sent under its given name.
 */
package com.zenvovel.ads.consent.submit

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.consent.Consent
import java.util.Date

internal data class ConsentSubmitRequest(
    @SerializedName("assetKey")
    var assetKey: String,
    @SerializedName("udid")
    var udid: String,
    @SerializedName("granted")
    var granted: Boolean,
    @SerializedName("date")
    var date: Date
) {

    companion object {

        fun create(assetKey: String, udid: String, consent: Consent) =
            with(consent) {
                // Copies isGranted and date off the Consent, while the asset key and udid pass
                // through unchanged.
                ConsentSubmitRequest(assetKey, udid, isGranted, date)
            }
    }
}
