package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Order and timestamp are stored separately, so list position can differ from time order.
 */
data class UserSelectedEntity(
    val selectable: UserSelectable,
    val timestamp: Long,
    val order: Int,
    val userType: UserType
) {

    /**
     * The rank the user gave the item among the favourites (its order).
     */
    val userPreference: Int get() = order

    /**
     * MediaType is not referenced by UserSelectedEntity's own fields.
     */
    enum class MediaType {
        RADIO, PODCAST;
    }

    enum class UserType {
        FAVORITE, RECENT
    }
}
