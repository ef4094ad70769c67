/*
 * Routes row taps and favourite taps from the adapter to the shared search view model. A null item
 * is dropped, so nothing reaches the view model.
 */
package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter

class SearchResultItemClickListener(private val fragment: SearchResultFragment) : CountryRadiosAdapter.OnItemClickedListener {
    override fun onItemClicked(item: NavigationEntityItem?) {
        if (item != null) fragment.searchViewModel.userClickedListItem(item)
    }

    override fun onFavoriteClicked(item: NavigationEntityItem?) {
        if (item != null) fragment.searchViewModel.userFavoritedListItem(item)
    }
}
