package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.base.viewmodel.launchRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The home screen's tabs from the repository (the server's, else its cache, else the default tabs),
 * without the favourites and recents tabs when [filterUserEntityTabs] is set.
 */
class HomeTabsViewModel(
    private val filterUserEntityTabs: Boolean,
    private val homeTabsRepository: HomeTabsRepository
) : ViewModel() {

    private val mutableRemoteTabs = MutableLiveData<AppAsyncRequest<List<HomeTabInfo>>>()
    val remoteTabs: LiveData<AppAsyncRequest<List<HomeTabInfo>>> = mutableRemoteTabs

    init {
        // Loads once, when the view model is created. A recreated screen gets the stored result
        // instead of loading again.
        launchRequest(mutableRemoteTabs) {
            // The request blocks for up to 10 s, so it runs off the main thread.
            val tabs = withContext(Dispatchers.IO) { homeTabsRepository.loadTabs(null, false).tabs }
            // The filter runs back on the main thread, on the list loaded off it.
            if (filterUserEntityTabs) tabs.filter {
                it.type != HomeTabsRepository.TYPE_FAVORITES && it.type != HomeTabsRepository.TYPE_RECENTS
            } else tabs
        }
    }

    /**
     * Supplies the flag and repository that the default provider can't pass. Whatever class is
     * asked for, it builds a HomeTabsViewModel.
     */
    class Factory(
        private val filterUserEntityTabs: Boolean,
        private val homeTabsRepository: HomeTabsRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeTabsViewModel(filterUserEntityTabs, homeTabsRepository) as T
    }
}
