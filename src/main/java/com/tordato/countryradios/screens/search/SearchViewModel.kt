package com.tordato.countryradios.screens.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import com.tordato.countryradios.repositories.search.SearchResult
import com.tordato.countryradios.screens.common.UiListViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The search screens' shared state (scoped to the search graph): the last search, the player
 * state, list events, and the user's actions in the lists.
 */
class SearchViewModel(private val repository: SearchRepositoryImpl) : UiListViewModel() {

    private val mutableSearchState = MutableLiveData<AppAsyncRequest<SearchResult>>()
    val searchState: LiveData<AppAsyncRequest<SearchResult>> = mutableSearchState

    /**
     * Each action is handed out once and is not sent again when a view is created anew.
     */
    private val mutableSearchUiActions: MutableLiveData<SearchUiActions> = ActionLiveData()
    val searchUiActions: LiveData<SearchUiActions> = mutableSearchUiActions

    private var searchJob: Job? = null

    /** A newer query replaces the one still running, so only the last query's result is shown. */
    fun search(query: String) {
        // The running search is cancelled, so its result never replaces the newer one.
        searchJob?.cancel()
        // Set before launching, so observers see Loading at once.
        mutableSearchState.value = AppAsyncRequest.Loading
        searchJob = viewModelScope.launch {
            mutableSearchState.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { repository.search(query) })
            } catch (e: CancellationException) {
                // A cancelled search ends without a result and does not turn into Failed.
                throw e
            } catch (e: Exception) {
                AppAsyncRequest.Failed(e)
            }
        }
    }

    fun userClickedListItem(item: NavigationEntityItem) {
        mutableSearchUiActions.value = SearchUiActions.SelectedListItem(item)
    }

    fun userFavoritedListItem(item: NavigationEntityItem) {
        mutableSearchUiActions.value = SearchUiActions.FavoritedListItem(item)
    }

    fun userClickedShowMoreResults(contentType: Int) {
        mutableSearchUiActions.value = SearchUiActions.ShowMoreResults(contentType)
    }

    /**
     * An action is acted on once: a screen whose view is made again (back from the full list or a
     * podcast) is not handed the last action a second time.
     */
    private class ActionLiveData<T> : MutableLiveData<T>() {
        /**
         * One flag for all observers: the first observer to receive a value clears it, so each
         * action reaches only one observer.
         */
        private var pending = false

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            super.observe(owner) { value ->
                if (pending) {
                    pending = false
                    observer.onChanged(value)
                }
            }
        }

        override fun setValue(value: T) {
            // The flag is set before super.setValue, which delivers the value to active observers
            // straight away.
            pending = true
            super.setValue(value)
        }
    }
}
