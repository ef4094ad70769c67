/*
 * Forwards every search request state that the observed LiveData emits to SearchFragment.render,
 * so the fragment redraws on each change.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.Observer

import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.repositories.search.SearchResult

class SearchFragmentRequestObserver(private val fragment: SearchFragment) : Observer<AppAsyncRequest<SearchResult>> {
    override fun onChanged(request: AppAsyncRequest<SearchResult>) {
        fragment.render(request)
    }
}
