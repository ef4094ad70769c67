package com.tordato.countryradios.screens.nationals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.countryradios.screens.home.HomeTabData
import com.tordato.countryradios.screens.home.HomeTabItemFragment
import com.tordato.countryradios.screens.home.HomeTabsPagerAdapter
import com.tordato.radios.tr.R
import com.google.android.material.tabs.TabLayout

/**
 * Home fragment containing the search bar and home tabs.
 * Those tabs are managed through an adapter: [HomeTabsPagerAdapter]
 */
class NationalsFragment : Fragment() {

    // ============================================================================================
    // region |   ATTRIBUTES
    // ============================================================================================

    private var fragmentMenuItemClickListener: FragmentMenuItemClickListener? = null

    private lateinit var analyticsManager: AnalyticsManager2

    private lateinit var searchBar: ViewGroup
    private lateinit var listingTypeList: ImageButton
    private lateinit var listingTypeGrid: ImageButton

    private lateinit var tabsPagerAdapter: HomeTabsPagerAdapter
    private lateinit var tabsPager: ViewPager
    private lateinit var tabsLayout: TabLayout

    //endregion

    // ============================================================================================
    // region |   LIFECYCLE
    // ============================================================================================

    /**
     * Lifecycle callback called when the fragment is attached to an activity (or context in modern days).
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Retrieve the FragmentMenuItemClickListener callback.
        fragmentMenuItemClickListener = context as? FragmentMenuItemClickListener
    }

    /**
     * Lifecycle callback called to inflate and create the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cr_fragment_home, container, false)
    }

    /**
     * Lifecycle callback called when the view has been created.
     * This is where the UI (components, adapters, ...) is built/setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Initialize the analytics manager.
        analyticsManager = MyApplication.getInstance().analyticsManager

        // Prepare the SearchBar view.
        searchBar = view.findViewById(R.id.search_bar)
        searchBar.setOnClickListener {
            fragmentMenuItemClickListener?.onSearchBarClicked()
        }

        // Prepare all views subscribing to the clicks on the "LIST" button.
        listingTypeList = view.findViewById(R.id.ib_listing_type_list)
        listingTypeList.setOnClickListener {
            this.setupListingTypeButtons(false)
            // Saved before the event is sent, so listeners reading the setting see the new value.
            PreferencesHelpers.setBooleanSetting(context, R.string.pref_key_best_list_is_grid, false)
            EventsHelper.sendEvent(context, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
            analyticsManager.clickedListingList() // Log analytics event.
        }

        // Prepare all views subscribing to the clicks on the "GRID" button.
        listingTypeGrid = view.findViewById(R.id.ib_listing_type_grid)
        listingTypeGrid.setOnClickListener {
            this.setupListingTypeButtons(true)
            PreferencesHelpers.setBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
            EventsHelper.sendEvent(context, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
            analyticsManager.clickedListingGrid() // Log analytics event.
        }

        // Build the adapter for the pager.
        tabsPagerAdapter = HomeTabsPagerAdapter(childFragmentManager)

        // Get the pager component.
        tabsPager = view.findViewById(R.id.cr_home_view_pager)
        tabsPager.adapter = tabsPagerAdapter

        // Get the tabs layout and bind it to the pager.
        tabsLayout = view.findViewById(R.id.cr_home_tabs)
        // Binding must come after the pager has its adapter, since the tab titles are taken from
        // that adapter.
        tabsLayout.setupWithViewPager(tabsPager)

        /**
         * Setup the tabs list using whatever we have in the settings, leaving out the
         * favorites and recents tabs.
         */
        val remoteTabs = AppSettingsManager.getInstance().remoteTabs.apply {
            // The returned list is changed in place before parsing, so these two keys never reach
            // the pager as tabs.
            removeAll { it.mKey == "FAVORITES" || it.mKey == "RECENTS" }
        }

        tabsPagerAdapter.tabsData = HomeTabData.parseRemoteData(view.context.applicationContext, remoteTabs)
        // Setting tabsData alone does not redraw the pager; this refresh rebuilds its pages and
        // the tab titles bound to it.
        tabsPagerAdapter.notifyDataSetChanged()

        // Restore pager state (retrieve last opened sub-section of the app).
        // Set the tab to be displayed.
        Preferences.getStringSetting(R.string.pref_key_other_home_tab_key, null)?.let { storedTabType ->
            tabsPager.currentItem = tabsPagerAdapter.findTabWithType(storedTabType)
        } ?: run {
            tabsPager.currentItem = 0
        }

        // Add the listener to the items.
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {

                    // Store the selected tab type to restore it later.
                    Preferences.setStringSetting(
                        R.string.pref_key_other_home_tab_key,
                        tabsPagerAdapter.getTabType(tab.position)
                    )

                    // Send an analytics event.
                    tab.text?.let { analyticsManager.clickedHomeTab(it) }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {

                // Scroll the reselected tab's list back to the top.
                val position = tab?.position ?: -1
                // With no tab the position is -1; the page is held weakly, so get() is null once
                // it has been collected, and then nothing scrolls.
                val pageFragment = tabsPagerAdapter.loadedFragments.get(position).get()
                if (pageFragment is HomeTabItemFragment) {
                    pageFragment.mRvItems.smoothScrollToPosition(0)
                }
            }
        })
    }

    /**
     * Lifecycle callback called when the fragment starts.
     */
    override fun onStart() {
        super.onStart()

        // Applied on every start rather than once at view creation, so a layout change saved
        // elsewhere while stopped shows up here. Grid is the default when nothing is stored.
        setupListingTypeButtons(
            PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        )
    }

    /**
     * Lifecycle callback called when the fragment is detached from its parent context.
     */
    override fun onDetach() {
        super.onDetach()

        // Clear the FragmentMenuItemClickListener callback.
        fragmentMenuItemClickListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

    // ============================================================================================
    // region |   UI
    // ============================================================================================

    /**
     * Updates the [listingTypeList] and [listingTypeGrid] buttons: the one matching the
     * current listing type is shown opaque and disabled, the other one dimmed and enabled.
     */
    fun setupListingTypeButtons(isGridEnabled: Boolean) {
        // The active layout's button is opaque and disabled, so tapping it again cannot resend the
        // same change.
        listingTypeList.alpha = if (isGridEnabled) 0.25f else 1f
        listingTypeList.isEnabled = isGridEnabled

        listingTypeGrid.alpha = if (isGridEnabled) 1f else 0.25f
        listingTypeGrid.isEnabled = !isGridEnabled
    }

    //endregion
}
