/*
 * Handles a toolbar back click: it reports the click to the fragment's analytics manager, then
 * navigates up.
 */
package com.tordato.countryradios.screens.regions.detail

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

class ToolbarBackClickListener(val fragment: RegionDetailFragment, val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.analyticsManager.clickedBackToolbar()
        // Looks up the controller from the view given at construction, not from the clicked v.
        val controller: NavController = Navigation.findNavController(view)
        controller.navigateUp()
    }
}
