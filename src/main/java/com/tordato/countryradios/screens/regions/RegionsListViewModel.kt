package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The regions of the country with their station counts. No region (a catalogue not synced yet)
 * fails, so the screen shows its empty text instead of a blank list.
 */
class RegionsListViewModel : ViewModel() {
    private val repository = AppContentRepository(CountryContentRepository(GetLastLocationAny), UserContentRepository())

    private val mutableRegionsList = MutableLiveData<AppAsyncRequest<List<RegionData>>>()
    val regionsList: LiveData<AppAsyncRequest<List<RegionData>>> = mutableRegionsList.readOnly

    fun loadRegions() {
        viewModelScope.launch {
            // Loading is set first, so the screen shows progress during the read.
            mutableRegionsList.value = AppAsyncRequest.Loading
            mutableRegionsList.value = try {
                // The repository is read on the IO dispatcher, off the main thread.
                val regions = withContext(Dispatchers.IO) { repository.getStationRegions() }
                // An empty list becomes a failure, the case for the screen's empty text.
                if (regions.isEmpty()) AppAsyncRequest.Failed(NoSuchElementException("no regions"))
                else AppAsyncRequest.Success(regions)
            } catch (t: Throwable) {
                // Any other error from the read also becomes Failed.
                AppAsyncRequest.Failed(t)
            }
        }
    }
}
