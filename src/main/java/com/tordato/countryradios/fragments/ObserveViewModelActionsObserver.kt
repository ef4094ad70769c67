/*
 * Casts each observed value to SearchUiActions and hands it to the fragment's renderUiActions; any
 * other type throws ClassCastException.
 */
package com.tordato.countryradios.fragments

import androidx.lifecycle.Observer
import com.tordato.countryradios.screens.search.SearchUiActions

class ObserveViewModelActionsObserver(private val fragment: SearchResultsFullFragment) : Observer<Any> {
    override fun onChanged(o: Any) {
        fragment.renderUiActions(o as SearchUiActions)
    }
}
