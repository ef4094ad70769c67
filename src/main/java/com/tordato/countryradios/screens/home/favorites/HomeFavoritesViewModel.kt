package com.tordato.countryradios.screens.home.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlano.android.lifecycle.readOnly
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.base.viewmodel.launchRequest

/** The application's billing module, as the favourites tab gets it. */
fun billingModuleProvider(): BillingModule = MyApplication.getInstance().billingModule

/** The favourites tab: the user's favourites in their order (preference, then newest). */
class HomeFavoritesViewModel : ViewModel() {

    private val userContent: UserContentRepository by lazy { UserContentRepository() }
    /**
     * The use case is built only on the first toggle.
     */
    private val favoritesUseCase: RecentFavoritesUseCase by lazy {
        RecentFavoritesUseCase(userContent, PodcastsRepository.getInstance(), MyApplication.getInstance().analyticsManager)
    }

    private val mutableItems = MutableLiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>>()
    val items: LiveData<AppAsyncRequest<List<@JvmSuppressWildcards UserSelectable>>> = mutableItems.readOnly

    init {
        // The load runs at creation, so the repository is built then. Later refreshes call
        // loadItems again.
        loadItems()
    }

    fun loadItems() {
        // Each favourite's selectable, in the order the repository returns them.
        launchRequest(mutableItems) { userContent.getFavorites().map { it.selectable } }
    }

    /** The list reloads on the USER_SELECTED_UPDATE event the change sends. */
    fun toggleFavorite(item: UserSelectable) {
        favoritesUseCase.toggleFavoriteSync(item)
    }
}
