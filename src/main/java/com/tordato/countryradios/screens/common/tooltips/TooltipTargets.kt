package com.tordato.countryradios.screens.common.tooltips

import android.view.View
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.tr.R

/** A tap on a bottom-bar tab that a tooltip highlights opens that tab. */
private fun MainActivity.openTab(tabId: Int): (View) -> Unit = { binding.crBottombar.selectedItemId = tabId }

/**
 * Each returns the click action of its tab's tooltip. Setting the bottom bar's selected item runs
 * the bar's listener, which navigates to the tab.
 */
fun showTooltipFavorites(activity: MainActivity) = activity.openTab(R.id.tab_favorites)

fun showTooltipPodcasts(activity: MainActivity) = activity.openTab(R.id.tab_podcasts)

fun showTooltipPreferences(activity: MainActivity) = activity.openTab(R.id.tab_preferences)
