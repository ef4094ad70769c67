package com.garlano.ituner.media.service2.dependencies.database

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * The user's recents and favourites, as the presenter writes them.
 */
interface RecentFavoritesDatabase {
    fun createRecent(selectable: UserSelectable)
    /**
     * Flips whether the selectable is a favourite; the result comes from the implementation.
     */
    fun toggleFavoriteSync(selectable: UserSelectable): Boolean
}
