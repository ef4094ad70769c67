/*
 * Retrofit service with one suspending POST that sends a consent choice as a JSON body and expects
 * an ApiResponse with no payload.
 */
package com.zenvovel.ads.consent.submit

import com.zenvovel.ads.network.model.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * API for submitting a consent choice.
 */
internal interface ConsentSubmitApi {

    @POST("consent/submit")
    suspend fun submitConsent(@Body request: ConsentSubmitRequest): ApiResponse<Void>

}
