/*
 * Holds one search's station and podcast items; both lists default to empty.
 */
package com.tordato.countryradios.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem

class SearchResult(
    val stations: List<NavigationEntityItem> = emptyList(),
    val podcasts: List<NavigationEntityItem> = emptyList()
)
