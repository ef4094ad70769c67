/*
 * Holds a search uuid, station ids and podcasts. The no-arg form gives an empty result with a null
 * uuid.
 */
package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.api.APIResponse

class SearchResult(
    val searchUuid: String?,
    val stations: List<Long>,
    val podcasts: List<APIResponse.APIPodcast>,
) {
    constructor() : this(null, listOf(), listOf())
}
