/*
 * Models the generic JSON envelope of a server reply, which Gson fills with a result of type T or
 * an ApiError.
 */
package com.zenvovel.ads.network.model

import com.google.gson.annotations.SerializedName

open class ApiResponse<T> {

    @SerializedName("error")
    var error: ApiError? = null

    @SerializedName("result")
    var result: T? = null

    /**
     * Stays false when the key is absent, because the initializer's value is kept.
     */
    @SerializedName("success")
    var success = false

    class ApiError {

        @SerializedName("code")
        var code: String? = null

        @SerializedName("description")
        var description: String? = null

    }

}
