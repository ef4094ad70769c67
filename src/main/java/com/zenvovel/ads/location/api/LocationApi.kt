/*
 * Declares the Retrofit calls that submit a tracked location and fetch the client location, each
 * wrapped in an ApiResponse.
 */
package com.zenvovel.ads.location.api

import com.zenvovel.ads.network.model.ApiResponse
import com.zenvovel.ads.tracking.TrackingLocation
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

internal interface LocationApi {
    @POST("location/submit")
    suspend fun submitLocation(@Body data: TrackingLocation): ApiResponse<String>

    @GET("location/get")
    suspend fun fetchLocation(): ApiResponse<ClientLocation>
}
