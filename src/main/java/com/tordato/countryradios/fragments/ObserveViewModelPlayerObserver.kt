/*
 * Copies each UiPlayerState into the fragment's isPlaying and currentPlayable fields and then
 * pushes both to the adapter. The search-result observer later reads those same fields.
 */
package com.tordato.countryradios.fragments

import androidx.lifecycle.Observer
import com.tordato.countryradios.screens.common.UiPlayerState

class ObserveViewModelPlayerObserver(private val fragment: SearchResultsFullFragment) : Observer<Any> {
    override fun onChanged(o: Any) {
        val state = o as UiPlayerState
        fragment.isPlaying = state.isPlaying
        fragment.currentPlayable = state.currentPlayable
        fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
    }
}
