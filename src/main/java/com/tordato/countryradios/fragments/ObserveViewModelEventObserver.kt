/*
 * Routes each UiGenericEvent to the fragment: a selectable change calls the adapter's
 * updateAllViews, and a presentation-type change calls the fragment's listFormatChanged.
 */
package com.tordato.countryradios.fragments

import androidx.lifecycle.Observer
import com.tordato.countryradios.screens.common.UiGenericEvent

class ObserveViewModelEventObserver(private val fragment: SearchResultsFullFragment) : Observer<Any> {
    override fun onChanged(o: Any) {
        // Both UiGenericEvent objects are matched, so the when needs no else branch.
        when (o as UiGenericEvent) {
            UiGenericEvent.UserSelectableChanged -> fragment.adapter.updateAllViews()
            UiGenericEvent.ListPresentationTypeChanged -> fragment.listFormatChanged()
        }
    }
}
