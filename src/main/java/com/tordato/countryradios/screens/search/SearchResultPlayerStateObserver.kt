/*
 * Caches the playing flag and current playable on the fragment, then has the adapter mark that
 * selection. The cache lets later result loads re-mark it.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.Observer

import com.tordato.countryradios.screens.common.UiPlayerState

class SearchResultPlayerStateObserver(private val fragment: SearchResultFragment) : Observer<UiPlayerState> {
    override fun onChanged(state: UiPlayerState) {
        fragment.isPlaying = state.isPlaying
        fragment.currentPlayable = state.currentPlayable
        fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
    }
}
