/*
 * Turns each AnalyticsManager2 call into one named event, writes a debug log line and then sends
 * the event to every repository in the list, in list order. Events with no detail pass a null
 * parameter bundle. Events with detail build one Bundle per call and pass that same instance to
 * each repository. Free-text values are cut to at most 100 characters before they are logged or
 * sent. With an empty list, only the debug line is written.
 */
package com.garlano.ituner.analytics2

import android.os.Bundle
import android.util.Log

import com.garlano.coreprovider.analytics.AnalyticsRepository

/**
 * Top-level and public, so this tag is visible across the package instead of being scoped to the
 * class.
 */
val TAG: String = AnalyticsManager2Impl::class.java.simpleName

/**
 * Default implementation of [AnalyticsManager2].
 *
 * @param repositories List of [AnalyticsRepository] in which to log the events
 */
class AnalyticsManager2Impl constructor(
        private val repositories: List<AnalyticsRepository>
) : AnalyticsManager2 {

    /**
     * Values of 100 characters or fewer pass through unchanged; a 150-character value becomes its
     * first 100 characters, indices 0 to 99, with length counted in Char units.
     */
    private fun CharSequence.trimEventValueParameter(): CharSequence = if (length > 100) subSequence(0 until 100) else this

    /**
     * If a repository throws inside forEach, the later repositories in the list do not receive
     * that event.
     */
    override fun listenedOver5Hours() {
        Log.d(TAG, "listenedOver5Hours()")
        repositories.forEach { it.logEvent("V2_LISTENED_OVER_5_HOURS", null) }
    }

    override fun listenedOver10Hours() {
        Log.d(TAG, "listenedOver10Hours()")
        repositories.forEach { it.logEvent("V2_LISTENED_OVER_10_HOURS", null) }
    }

    override fun usedSearch() {
        Log.d(TAG, "usedSearch()")
        repositories.forEach { it.logEvent("V2_USED_SEARCH", null) }
    }

    override fun usedAlarm() {
        Log.d(TAG, "usedAlarm()")
        repositories.forEach { it.logEvent("V2_USED_ALARM", null) }
    }

    override fun addedToFavorites() {
        Log.d(TAG, "addedToFavorites()")
        repositories.forEach { it.logEvent("V2_ADDED_TO_FAVORITES", null) }
    }

    override fun radioPlaySuccess() {
        Log.d(TAG, "radioPlaySuccess()")
        repositories.forEach { it.logEvent("V2_RADIO_PLAY_SUCCESS", null) }
    }

    override fun radioPlayError(errorType: CharSequence) {
        // The value is trimmed before logging, so the log line shows exactly what is sent under
        // ERROR_TYPE.
        val trimEventValue = errorType.trimEventValueParameter()
        Log.d(TAG, "radioPlayError() => $trimEventValue")
        // One Bundle is built per call and the same instance goes to every repository in the loop
        // below.
        val params = Bundle().apply {
            putCharSequence("ERROR_TYPE", trimEventValue)
        }
        repositories.forEach {
            it.logEvent("V2_RADIO_PLAY_ERROR", params)
        }
    }

    override fun clickedHome() {
        Log.d(TAG, "clickedHome()")
        repositories.forEach { it.logEvent("V2_CLICKED_HOME", null) }
    }

    override fun clickedNationals() {
        Log.d(TAG, "clickedNationals()")
        repositories.forEach { it.logEvent("V2_CLICKED_NATIONALS", null) }
    }

    override fun clickedRegionals() {
        Log.d(TAG, "clickedRegionals()")
        repositories.forEach { it.logEvent("V2_CLICKED_REGIONALS", null) }
    }

    override fun clickedStations() {
        Log.d(TAG, "clickedStations()")
        repositories.forEach { it.logEvent("V2_CLICKED_STATIONS", null) }
    }

    override fun clickedPodcasts() {
        Log.d(TAG, "clickedPodcasts()")
        repositories.forEach { it.logEvent("V2_CLICKED_PODCASTS", null) }
    }

    override fun clickedFavorites() {
        Log.d(TAG, "clickedFavorites()")
        repositories.forEach { it.logEvent("V2_CLICKED_FAVORITES", null) }
    }

    override fun clickedSettings() {
        Log.d(TAG, "clickedSettings()")
        repositories.forEach { it.logEvent("V2_CLICKED_SETTINGS", null) }
    }

    override fun clickedRegionList() {
        Log.d(TAG, "clickedRegionList()")
        repositories.forEach { it.logEvent("V2_CLICKED_REGION_LIST", null) }
    }

    override fun clickedBackToolbar() {
        Log.d(TAG, "clickedBackToolbar()")
        repositories.forEach { it.logEvent("V2_CLICKED_BACK_TOOLBAR", null) }
    }

    override fun clickedBackSmartphone() {
        Log.d(TAG, "clickedBackSmartphone()")
        repositories.forEach { it.logEvent("V2_CLICKED_BACK_SMARTPHONE", null) }
    }

    override fun clickedListingList() {
        Log.d(TAG, "clickedListingList()")
        repositories.forEach { it.logEvent("V2_CLICKED_LISTING_LIST", null) }
    }

    override fun clickedListingGrid() {
        Log.d(TAG, "clickedListingGrid()")
        repositories.forEach { it.logEvent("V2_CLICKED_LISTING_GRID", null) }
    }

    override fun viewedRegionList() {
        Log.d(TAG, "viewedRegionList()")
        repositories.forEach { it.logEvent("V2_VIEWED_REGION_LIST", null) }
    }

    override fun viewedRegionDetail() {
        Log.d(TAG, "viewedRegionDetail()")
        repositories.forEach { it.logEvent("V2_VIEWED_REGION_DETAIL", null) }
    }

    /**
     * Follows the same trim-then-send pattern as radioPlayError, with the tab name under TAB_NAME.
     */
    override fun clickedHomeTab(tabName: CharSequence) {
        val trimEventValue = tabName.trimEventValueParameter()
        Log.d(TAG, "clickedNationalsTab() => $trimEventValue")
        val params = Bundle().apply {
            putCharSequence("TAB_NAME", trimEventValue)
        }
        repositories.forEach {
            it.logEvent("V2_CLICKED_HOME_TAB", params)
        }
    }

    override fun suggestionsNotificationShown() {
        Log.d(TAG, "suggestionsNotificationShown()")
        repositories.forEach { it.logEvent("V2_SUGGESTIONS_NOTIFICATION_SHOWN", null) }
    }

    override fun firstSessionAnyClick(click: AnalyticsManager2.FirstSessionClicks) {
        // The interpolation uses the data class toString, so the log shows the subtype and its raw
        // value, for example HomeTab(tabName=News), before any trimming.
        Log.d(TAG, "firstSessionAnyClick() => $click")
        val params = Bundle().apply {
            // Each click kind adds exactly one key: HomeTab adds a trimmed TAB_NAME, while
            // RadioItem and PodcastItem add their position unchanged, so RadioItem(3) gives
            // RADIO_POSITION = 3.
            when (click) {
                is AnalyticsManager2.FirstSessionClicks.HomeTab -> putCharSequence("TAB_NAME", click.tabName.trimEventValueParameter())
                is AnalyticsManager2.FirstSessionClicks.RadioItem -> putInt("RADIO_POSITION", click.position)
                is AnalyticsManager2.FirstSessionClicks.PodcastItem -> putInt("PODCAST_POSITION", click.position)
            }
        }
        // All three click kinds share one event name; only the key in the bundle tells them apart.
        repositories.forEach { it.logEvent("V2_FIRST_SESSION_ANY_CLICK", params) }
    }

    /**
     * Nothing here tracks whether a click is the first one; the event is logged on every call.
     */
    override fun firstSessionFirstClickInTopStations() {
        Log.d(TAG, "firstSessionFirstClickInTopStations()")
        repositories.forEach { it.logEvent("V2_FIRST_SESSION_FIRST_CLICK_TOP_STATIONS", null) }
    }

    override fun firstSessionFirstClickInCustomTab() {
        Log.d(TAG, "firstSessionFirstClickInCustomTab()")
        repositories.forEach { it.logEvent("V2_FIRST_SESSION_FIRST_CLICK_CUSTOM_TAB", null) }
    }
}
