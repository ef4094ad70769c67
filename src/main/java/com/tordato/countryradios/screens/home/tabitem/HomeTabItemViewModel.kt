package com.tordato.countryradios.screens.home.tabitem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.base.viewmodel.launchRequest

/**
 * The items of one home tab: the stations near the user for the near-me tab, else the tab's own
 * stations and podcasts in the server's order (stations not in the local catalogue left out); a
 * top tab that came without items (the default tabs) lists the local top stations.
 */
class HomeTabItemViewModel(
    private val tabType: String?,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: AppContentRepository,
    private val recentFavoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {

    internal val mutableItems = MutableLiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>>()
    val items: LiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>> = mutableItems.readOnly

    init {
        loadItems()
    }

    fun loadItems() {
        launchRequest(mutableItems) { getItems() }
    }

    private fun getItems(): List<UserSelectable> {
        // The near-me tab ignores the items stored with the tab.
        if (tabType == HomeTabsRepository.TYPE_NEAR_ME) return contentRepository.getNearMeStations()
        // A null tab type, or a type the repository has no tab for, gives no items.
        val items = tabType?.let { homeTabsRepository.getTabWithType(it) }?.items.orEmpty()
        // Only the two top tabs fall back when empty. Any other empty tab lists nothing.
        if (items.isEmpty() && (tabType == HomeTabsRepository.TYPE_POPULAR_REGIONALS || tabType == HomeTabsRepository.TYPE_POPULAR_MYTUNER)) {
            return contentRepository.getTopStations(-1)
        }
        // All station ids are looked up in one call, which returns a map from id to station.
        val radios = contentRepository.getStationsWithIds(items.filterIsInstance<HomeTabPlayableInfo.RadioData>().map { it.radioId })
        // The server's order is kept. Ids missing from the map drop out through mapNotNull.
        return items.mapNotNull {
            when (it) {
                is HomeTabPlayableInfo.RadioData -> radios[it.radioId]
                is HomeTabPlayableInfo.PodcastData -> it.podcast
            }
        }
    }

    /** Lists redraw on the USER_SELECTED_UPDATE event the change sends. */
    fun toggleFavorite(item: UserSelectable) {
        recentFavoritesUseCase.toggleFavoriteSync(item)
    }

    class Factory(
        private val tabType: String?,
        private val homeTabsRepository: HomeTabsRepository,
        private val contentRepository: AppContentRepository,
        private val recentFavoritesUseCase: RecentFavoritesUseCase
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeTabItemViewModel(tabType, homeTabsRepository, contentRepository, recentFavoritesUseCase) as T
    }
}
