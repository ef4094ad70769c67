package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

interface SearchRepository {
    /**
     * May return null, unlike searchSingle, which returns a list.
     */
    fun search(query: String, searchUuid: String?): SearchResult?

    fun searchFeedback(searchUuid: String, position: Int, type: SearchFeedbackType, id: Long)

    fun searchSingle(query: String, searchUuid: String?): List<UserSelectable>
}
