package com.garlano.ituner.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

/** The kind of search result the user picked, as the search feedback call names it. */
enum class SearchFeedbackType {
    RADIO, PODCAST;

    /**
     * Exhaustive when: a new constant will not compile until it gets a mapping.
     */
    fun toApi(): String = when (this) {
        RADIO -> UserSelectedEntity.STR_TYPE_RADIO
        PODCAST -> UserSelectedEntity.STR_TYPE_PODCAST
    }
}
