package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All the stations of one region. A region without stations fails, so the screen shows its empty
 * message (RegionDetailObserver shows it only then).
 */
class RegionDetailViewModel : ViewModel() {
    private val repository = AppContentRepository(CountryContentRepository(GetLastLocationAny), UserContentRepository())

    private val mutableDetailRequest = MutableLiveData<AppAsyncRequest<List<Radio>>>()
    val detailRequest: LiveData<AppAsyncRequest<List<Radio>>> = mutableDetailRequest.readOnly

    fun loadDetail(regionId: Long) {
        viewModelScope.launch {
            // Loading is set first, so the screen shows progress during the read.
            mutableDetailRequest.value = AppAsyncRequest.Loading
            mutableDetailRequest.value = try {
                // a negative count asks for all the region's stations
                val stations = withContext(Dispatchers.IO) { repository.getStationsFromRegion(regionId, -1) }
                // A region with no stations becomes a failure, and that is when the empty message
                // shows.
                if (stations.isEmpty()) AppAsyncRequest.Failed(NoSuchElementException("region $regionId has no stations"))
                else AppAsyncRequest.Success(stations)
            } catch (t: Throwable) {
                // Any other error from the read also becomes Failed.
                AppAsyncRequest.Failed(t)
            }
        }
    }
}
