package com.tordato.countryradios.screens.favoritesrecents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.navigation.entities.FavoriteEntityItem
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiListViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The favourites tab's state, shared by its two lists: the favourites and the recents (as
 * [FavoriteEntityItem]s with their timestamps, which the lists sort by), the player state and
 * list events.
 */
class FavoritesRecentsViewModel : UiListViewModel() {

    private val repository = UserContentRepository()

    private val mutableFavorites = MutableLiveData<AppAsyncRequest<List<NavigationEntityItem>>>()
    val favorites: LiveData<AppAsyncRequest<List<NavigationEntityItem>>> = mutableFavorites

    private val mutableRecents = MutableLiveData<AppAsyncRequest<List<NavigationEntityItem>>>()
    val recents: LiveData<AppAsyncRequest<List<NavigationEntityItem>>> = mutableRecents

    fun reloadFavorites() = load(mutableFavorites, FavoriteEntityItem.TYPE_FAVORITES) { repository.getFavorites() }

    fun reloadRecents() = load(mutableRecents, FavoriteEntityItem.TYPE_RECENTS) { repository.getRecents() }

    fun reloadAllData() {
        reloadFavorites()
        reloadRecents()
    }

    /**
     * Loading is set at once. The query runs on the IO dispatcher, and Success or Failed is set
     * back on the main thread.
     */
    private fun load(
        target: MutableLiveData<AppAsyncRequest<List<NavigationEntityItem>>>,
        type: String,
        query: () -> List<UserSelectedEntity>
    ) {
        target.value = AppAsyncRequest.Loading
        viewModelScope.launch {
            target.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) {
                    // Each row keeps its timestamp and is tagged with the list type, so both lists
                    // share one item type.
                    query().map { FavoriteEntityItem(it.selectable, type, it.timestamp) }
                })
            } catch (e: Exception) {
                // Any exception from the query or the mapping shows as Failed, not a crash.
                AppAsyncRequest.Failed(e)
            }
        }
    }
}
