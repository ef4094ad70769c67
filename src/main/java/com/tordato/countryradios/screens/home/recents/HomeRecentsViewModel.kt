/*
 * Loads the user's recent items into observable state as soon as the model is created, reporting
 * loading, success or failure through one LiveData. Both the content repository and the favorites
 * use case are built lazily around one shared user content repository. Favorite toggling is handed
 * straight to the use case.
 */
package com.tordato.countryradios.screens.home.recents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
class HomeRecentsViewModel: ViewModel() {

    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.instance.analyticsManager }
    /**
     * The same instance feeds both contentRepository and favoritesUseCase.
     */
    private val userContent: UserContentRepository by lazy { UserContentRepository() }
    private val contentRepository: AppContentRepository by lazy {
        AppContentRepository(
            CountryContentRepository(GetLastLocationAny), userContent
        )
    }
    private val favoritesUseCase: RecentFavoritesUseCase by lazy {
        RecentFavoritesUseCase(
            userContent, PodcastsRepository.getInstance(), analyticsManager
        )
    }

    internal val mutableItems = MutableLiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>>()
    /**
     * Observers get a read-only view, and only this model and its module write to mutableItems.
     */
    val items: LiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>> = mutableItems.readOnly

    init {
        loadItems()
    }

    fun loadItems() {
        viewModelScope.launch {
            // Every reload emits Loading first, so observers briefly see it even when data was
            // already shown.
            mutableItems.value = AppAsyncRequest.Loading

            try {
                // Each recent entry is mapped to its selectable, and equal selectables are
                // collapsed, keeping the first occurrence. For example, recents A, B, A become A,
                // B.
                val result = contentRepository.getRecents().map { it.selectable }.distinct()
                mutableItems.value = AppAsyncRequest.Success(result)
            }
            catch (t: Throwable) {
                // The error is stored as a Failed state rather than thrown, so the UI can react to
                // it.
                mutableItems.value = AppAsyncRequest.Failed(t)
            }
        }
    }

    /** The list reloads on the USER_SELECTED_UPDATE event the change sends. */
    fun toggleFavorite(item: UserSelectable) {
        favoritesUseCase.toggleFavoriteSync(item)
    }
}
