/*
 * Logs a toolbar back click to the fragment's analytics, then navigates one level up from the
 * clicked view.
 */
package com.tordato.countryradios.screens.podcasts

import android.view.View

import androidx.navigation.Navigation

class PodcastDetailBackClickListener(private val fragment: PodcastDetailFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.analyticsManager.clickedBackToolbar()
        Navigation.findNavController(view!!).navigateUp()
    }
}
