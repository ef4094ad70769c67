package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A podcast's description and its episodes, fetched again on each load. Episodes that can't be
 * fetched come as none, which the screen shows as a network error.
 */
class PodcastDetailViewModel : ViewModel() {
    private val repository = AppContentRepository(CountryContentRepository(GetLastLocationAny), UserContentRepository())

    private val mutableDetailRequest = MutableLiveData<AppAsyncRequest<PodcastDetailData>>()
    val detailRequest: LiveData<AppAsyncRequest<PodcastDetailData>> = mutableDetailRequest.readOnly

    fun loadData(podcast: Podcast) {
        viewModelScope.launch {
            // Each load starts again at Loading. Overlapping loads can finish in either order.
            mutableDetailRequest.value = AppAsyncRequest.Loading
            mutableDetailRequest.value = try {
                // Episodes are fetched on the IO dispatcher each time. The description is the one
                // in the passed podcast, not fetched again.
                val episodes = withContext(Dispatchers.IO) { repository.getPodcastEpisodes(podcast.id) }
                AppAsyncRequest.Success(PodcastDetailData(podcast.description, episodes))
            } catch (t: Throwable) {
                // Any throwable from the fetch becomes Failed for the screen to show.
                AppAsyncRequest.Failed(t)
            }
        }
    }
}
