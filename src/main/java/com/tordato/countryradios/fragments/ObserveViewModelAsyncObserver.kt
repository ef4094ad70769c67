/*
 * Turns the state of an asynchronous search request into adapter content for the fragment. Loading
 * changes nothing. Success adds either the stations or the podcasts of the SearchResult, chosen by
 * the fragment's contentType. Failed adds an empty list. Both of these end by reapplying the
 * fragment's current isPlaying and currentPlayable to the adapter.
 */
package com.tordato.countryradios.fragments

import androidx.lifecycle.Observer
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.repositories.search.SearchResult

class ObserveViewModelAsyncObserver(private val fragment: SearchResultsFullFragment) : Observer<Any> {
    override fun onChanged(o: Any) {
        // The cast throws if the value is not an AppAsyncRequest; a Loading state leaves the
        // adapter untouched.
        when (val result = o as AppAsyncRequest<*>) {
            is AppAsyncRequest.Loading -> Unit
            is AppAsyncRequest.Success<*> -> {
                // Content type 1 lists stations, 2 lists podcasts
                fragment.adapter.addItems(when (fragment.contentType) {
                    1 -> (result.data as SearchResult).stations
                    2 -> (result.data as SearchResult).podcasts
                    else -> throw IllegalArgumentException("Unrecognized search results")
                })
                // Runs after addItems, so the items just added pick up the current playback
                // selection.
                fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            }
            is AppAsyncRequest.Failed -> {
                // A failure still goes through addItems, with no items, followed by the same
                // selection update as a success.
                fragment.adapter.addItems(emptyList())
                fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            }
        }
    }
}
