/*
 * Reacts to generic UI events for one search result list. A selectable-item change refreshes every
 * row only in list mode. A presentation-type change reapplies the grid or list preference through
 * the fragment.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.Observer

import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.radios.tr.R

class SearchResultGenericEventObserver(private val fragment: SearchResultFragment) : Observer<UiGenericEvent> {
    override fun onChanged(t: UiGenericEvent) {
        when (t) {
            is UiGenericEvent.UserSelectableChanged -> {
                val gridMode = PreferencesHelpers.getBooleanSetting(fragment.context, R.string.pref_key_best_list_is_grid, true)
                // Update all views
                if (!gridMode) {
                    fragment.adapter.updateAllViews()
                }
            }
            is UiGenericEvent.ListPresentationTypeChanged -> fragment.listFormatChanged()
        }
    }
}
