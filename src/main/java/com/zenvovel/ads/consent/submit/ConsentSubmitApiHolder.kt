package com.zenvovel.ads.consent.submit

import com.zenvovel.ads.network.ApiClient

/**
 * Holds a singleton instance of the [ConsentSubmitApi] interface.
 */
internal object ConsentSubmitApiHolder {

    val api: ConsentSubmitApi
        get() = apiLazy.value

    /**
     * Built on first access and reused afterwards, so no API client is created until a consent is
     * submitted.
     */
    private val apiLazy = lazy {
        ApiClient.create(ConsentSubmitApi::class)
    }
}
