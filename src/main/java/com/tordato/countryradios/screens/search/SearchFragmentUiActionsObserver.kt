/*
 * Passes each emitted SearchUiActions value on to the search fragment's renderUiActions method.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.Observer

class SearchFragmentUiActionsObserver(private val fragment: SearchFragment) : Observer<SearchUiActions> {
    override fun onChanged(actions: SearchUiActions) {
        fragment.renderUiActions(actions)
    }
}
