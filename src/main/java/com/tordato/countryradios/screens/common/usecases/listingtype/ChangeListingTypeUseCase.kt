package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.radios.tr.R

/**
 * The user's choice of list or grid for every station list: stored in the preference the lists
 * read, announced to the open lists, and reported to analytics.
 */
class ChangeListingTypeUseCase(
    private val application: Application,
    private val analyticsManager: AnalyticsManager2
) {

    fun setBestListIsGrid(isGrid: Boolean) {
        // The preference is written before the event goes out, so a list that reads it on the
        // event gets the new value.
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, isGrid)
        EventsHelper.sendEvent(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        if (isGrid) analyticsManager.clickedListingGrid() else analyticsManager.clickedListingList()
    }
}
