/*
 * Loads the podcast list once, when the ViewModel is created, for the default country code from
 * Preferences. It exposes progress as a read-only LiveData that goes from Loading to either
 * Success with the list or Error. Factory supplies the repository.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PodcastsListViewModel(
    private val repository: PodcastsRepository
): ViewModel() {
    /**
     * Written only from viewModelScope, so assignments happen on the main thread.
     */
    private val mutablePodcasts = MutableLiveData<GetPodcastsState>()
    val podcasts: LiveData<GetPodcastsState> = mutablePodcasts.readOnly

    init {
        // Runs once per ViewModel instance, so observers that reattach after a configuration
        // change receive the existing state without a reload.
        viewModelScope.launch {
            mutablePodcasts.value = GetPodcastsState.Loading
            try {
                // The repository call runs on IO, and its result is assigned back on the launching
                // dispatcher.
                mutablePodcasts.value = withContext(Dispatchers.IO) {
                    GetPodcastsState.Success(repository.getPodcasts(Preferences.getDefaultCountryCode()))
                }
            } catch (t: Throwable) {
                // Every Throwable from the load is reported and becomes an Error state.
                FirebaseCrashlytics.getInstance().recordException(t)
                mutablePodcasts.value = GetPodcastsState.Error(3)
            }
        }
    }

    class Factory(private val repository: PodcastsRepository) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds PodcastsListViewModel, cast unchecked to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PodcastsListViewModel(repository) as T
    }

    sealed interface GetPodcastsState {
        object Loading: GetPodcastsState
        data class Success(val data: List<Podcast>): GetPodcastsState
        data class Error(val type: Int): GetPodcastsState
    }
}
