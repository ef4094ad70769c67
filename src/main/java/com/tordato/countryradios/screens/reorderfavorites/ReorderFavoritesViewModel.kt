package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.ViewModel
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity as DbUserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity

/**
 * The reorder screen's favourites: read in the order the favourites are shown (newest first), and
 * stored back with the user's order and deletions (queued for the favourites sync).
 */
class ReorderFavoritesViewModel : ViewModel() {

    private val repository = UserContentRepository()

    fun loadFavorites(): List<UserSelectedEntity> = repository.getFavorites()

    /**
     * A deletion alone, with nothing added.
     */
    fun deleteFavorite(itemId: Long) = repository.changeFavorites(listOf(itemId), emptyList())

    /** The favourites get timestamps in the listed order, the first the newest, so they sort as listed. */
    fun saveOrder(items: List<UserSelectedEntity>) {
        val newest = DbUserSelectedEntity.getCurrentTimeInSeconds()
        // With newest = 1000, three items get 1000, 999 and 998, and the first sorts as the
        // newest.
        repository.changeFavorites(emptyList(), items.mapIndexed { index, item -> item.copy(timestamp = newest - index) })
    }
}
