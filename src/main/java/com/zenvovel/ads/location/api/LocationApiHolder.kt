/*
 * Lazily creates one shared LocationApi through ApiClient the first time it is used.
 */
package com.zenvovel.ads.location.api

import com.zenvovel.ads.network.ApiClient

internal object LocationApiHolder {
    val api by lazy { ApiClient.create(LocationApi::class) }
}
