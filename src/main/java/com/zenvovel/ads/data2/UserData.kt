/*
 * Holds optional user attributes that Gson serializes under matching names, and any of them may be
 * null.
 */
package com.zenvovel.ads.data2

import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.models.Gender

internal data class UserData(
    @SerializedName("age")
    val age: Int?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("gender")
    val gender: Gender?,
    @SerializedName("phone")
    val phone: String?
)
