package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem

/**
 * What the user did in a search list, for the screen that shows it to act on: open or play an item,
 * toggle it as favourite, or see all the results of a kind (1 stations, 2 podcasts).
 */
sealed class SearchUiActions {
    /**
     * The screen decides whether the item is opened or played.
     */
    data class SelectedListItem(val item: NavigationEntityItem) : SearchUiActions()
    data class FavoritedListItem(val item: NavigationEntityItem) : SearchUiActions()
    data class ShowMoreResults(val contentType: Int) : SearchUiActions()
}
