/*
 * Manages a pair of menu items that switch a listing between list and grid. A click on either item
 * swaps both icons and then reports the new choice to the optional listener, and the click counts
 * as handled.
 */
package com.tordato.countryradios.screens.common.listingtype

import android.view.MenuItem
import com.tordato.radios.tr.R

class ListingTypeMenuController(val useListAction: MenuItem, val useGridAction: MenuItem) {

    init {
        useListAction.setOnMenuItemClickListener {
            updateIcons(false)
            onListTypeChanged?.onTypeChanged(false)
            true
        }
        useGridAction.setOnMenuItemClickListener {
            updateIcons(true)
            onListTypeChanged?.onTypeChanged(true)
            true
        }
    }

    /**
     * Changes the icons only and does not notify the listener, so callers can use it to show an
     * initial state.
     */
    fun updateIcons(isGrid: Boolean) {
        if (isGrid) {
            useListAction.setIcon(R.drawable.icon_listing_type_list_unselected_alternative)
            useGridAction.setIcon(R.drawable.icon_listing_type_grid_selected_alternative)
        } else {
            useListAction.setIcon(R.drawable.icon_listing_type_list_selected_alternative)
            useGridAction.setIcon(R.drawable.icon_listing_type_grid_unselected_alternative)
        }
    }

    /**
     * The listener is read only inside the click handlers, so it can be assigned at any time after
     * construction. A click while it is null still updates the icons.
     */
    var onListTypeChanged: OnListTypeChanged? = null

    interface OnListTypeChanged {
        fun onTypeChanged(isGrid: Boolean)
    }
}
