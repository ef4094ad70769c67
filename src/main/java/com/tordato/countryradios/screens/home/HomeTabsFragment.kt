package com.tordato.countryradios.screens.home

/** The bottom bar's home tab: every home tab, favourites and recents included. */
class HomeTabsFragment : HomeAbstractFragment() {
    override val crashlyticsTabName: String = "Home"
    /**
     * False keeps the favourites and recents tabs among the home tabs.
     */
    override val filterUserEntityTabs: Boolean = false
}
