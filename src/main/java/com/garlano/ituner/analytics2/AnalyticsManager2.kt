package com.garlano.ituner.analytics2

/**
 * Each method records one analytics event; only radioPlayError and clickedHomeTab carry a
 * parameter.
 */
interface AnalyticsManager2 {

    fun listenedOver5Hours()
    fun listenedOver10Hours()
    fun usedSearch()
    fun usedAlarm()
    fun addedToFavorites()
    fun radioPlaySuccess()
    fun radioPlayError(errorType: CharSequence)
    fun clickedHome()
    fun clickedNationals()
    fun clickedRegionals()
    fun clickedStations()
    fun clickedPodcasts()
    fun clickedFavorites()
    fun clickedSettings()
    fun clickedRegionList()
    fun clickedBackToolbar()
    fun clickedBackSmartphone()
    fun clickedListingList()
    fun clickedListingGrid()
    fun viewedRegionList()
    fun viewedRegionDetail()
    fun clickedHomeTab(tabName: CharSequence)
    fun suggestionsNotificationShown()

    /** Where the near-me location popup is shown (remote config test). */
    enum class LocationPermissionTestBranch {
        NO_POPUP, POPUP_AT_MAIN_ACTIVITY, POPUP_INSIDE_NEAR_ME, AFTER_PLAY
    }

    fun firstSessionAnyClick(click: FirstSessionClicks)
    fun firstSessionFirstClickInTopStations()
    fun firstSessionFirstClickInCustomTab()

    /** A tap in the first session: a home tab by its name, or a top list's item by its 1-based position. */
    sealed class FirstSessionClicks {
        data class HomeTab(val tabName: String) : FirstSessionClicks()
        data class RadioItem(val position: Int) : FirstSessionClicks()
        data class PodcastItem(val position: Int) : FirstSessionClicks()
    }
}
