/*
 * Builds the home screen: a tab strip bound to a pager whose pages come from remote tab settings,
 * plus a search bar and a pair of grid/list toggle buttons. onCreateView inflates the layout,
 * fills the adapter and picks the starting tab, either from the saved preference or as the first
 * tab that is neither favorites nor recents. It then wires the listeners. Selecting a tab writes
 * its type back to that same preference, so the next launch reopens it. Clicks go through onClick:
 * a search tap is forwarded to the host captured in onAttach, and a layout toggle stores a boolean
 * that onStart reads back to restore the buttons.
 */
package com.tordato.countryradios.screens.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.radios.tr.R
import com.google.android.material.tabs.TabLayout

class HomeFragment :
    Fragment(), View.OnClickListener {

    lateinit var tabLayout: TabLayout
    lateinit var mPagerAdapter: HomeTabsPagerAdapter
    lateinit var mPager: ViewPager
    lateinit var mSearchBar: ViewGroup
    lateinit var mEtSearch: TextView
    lateinit var mIbListingTypeList: ImageButton
    lateinit var mIbListingTypeGrid: ImageButton
    lateinit var analyticsManager: AnalyticsManager2
    /**
     * Set only while attached, and only when the host implements the interface; onDetach clears
     * it, so search taps are ignored at other times.
     */
    var mFragmentMenuItemClickListener: FragmentMenuItemClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.cr_fragment_home, container, false)

        analyticsManager = MyApplication.getInstance().analyticsManager

        //
        // Pager tabs
        //

        mPagerAdapter = HomeTabsPagerAdapter(childFragmentManager)
        mPager = v.findViewById<View?>(R.id.cr_home_view_pager) as ViewPager
        mPager.setAdapter(mPagerAdapter)
        tabLayout = v.findViewById<View?>(R.id.cr_home_tabs) as TabLayout
        // Bound after the adapter is set, so the tabs take their titles from getPageTitle and are
        // rebuilt whenever the adapter reports a data change.
        tabLayout.setupWithViewPager(mPager)

        val remoteTabsForHome = AppSettingsManager.getInstance().getRemoteTabs()
        // updateTabs calls notifyDataSetChanged, so the pager and the tab strip both reflect the
        // parsed remote tabs before the starting index is chosen.
        mPagerAdapter.updateTabs(
            HomeTabData.parseRemoteData(
                context,
                remoteTabsForHome
            )
        )

        // Holds the tab type stored by onTabSelected; it is null when no tab was ever selected.
        val tabTypeFromPrefs =
            Preferences.getStringSetting(R.string.pref_key_other_home_tab_key, null)

        // run desired scroll / tab action
        var desiredTabIndex = -1
        // A saved type that is absent from the current remote tabs makes findTabWithType return
        // -1.
        if (tabTypeFromPrefs != null) {

            // If have settings saved, go to that one -> If have favorites and that is his favorite, it will bring a favs value
            desiredTabIndex = mPagerAdapter.findTabWithType(tabTypeFromPrefs)
        } else {

            // iterate over tabs, to find the first non Fav / Recents entry
            run findFirst@{
                // For example, tabs FAVORITES, RECENTS, POPULAR give index 2; if every tab is
                // favorites or recents, or tabsData is null, the index stays -1.
                mPagerAdapter.tabsData?.forEachIndexed { index, homeTabData ->
                    if (homeTabData.mTabType != "FAVORITES" && homeTabData.mTabType != "RECENTS") {
                        desiredTabIndex = index
                        return@findFirst
                    }
                }
            }
        }

        // check if the item already set to the desired tab item.
        if (mPager.getCurrentItem() != desiredTabIndex) {
            mPager.setCurrentItem(desiredTabIndex)
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab !== null) {
                    // Stores the type string rather than the position, so findTabWithType can
                    // locate the same tab again even if the remote tab order changes.
                    Preferences.setStringSetting(
                        R.string.pref_key_other_home_tab_key,
                        mPagerAdapter.getTabType(tab.position)
                    )
                    val tabTitle = tab.text
                    if (tabTitle !== null) {
                        // Analytics only receives tabs that have a title.
                        analyticsManager.clickedHomeTab(tabTitle)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting a tab scrolls its list back to the top, but only when that page is
                // still referenced and is a HomeTabItemFragment; other page types, or pages
                // already collected, are left alone.
                val i: Int = tab?.position ?: -1
                val weakTabFragment =
                    mPagerAdapter.loadedFragments.get(i)
                val tabFragment = weakTabFragment.get()
                if (tabFragment is HomeTabItemFragment) {
                    val homeTabItemFragment = tabFragment
                    homeTabItemFragment.mRvItems?.smoothScrollToPosition(0)
                }
            }
        })

        //
        // Search bar (to search specific content)
        //

        mSearchBar = v.findViewById<View?>(R.id.search_bar) as ViewGroup
        // All three clickable views share this fragment's onClick, which dispatches on the view
        // id.
        mSearchBar.setOnClickListener( /* listener = */this)

        mEtSearch = v.findViewById<View?>(R.id.et_search) as TextView
        mEtSearch.setHint(R.string.TRANS_SEARCH_HINT)


        //
        // Listing type buttons (grid or list)
        //

        mIbListingTypeList = v.findViewById<View?>(R.id.ib_listing_type_list) as ImageButton
        mIbListingTypeList.setOnClickListener( /* listener = */this)
        mIbListingTypeGrid = v.findViewById<View?>(R.id.ib_listing_type_grid) as ImageButton
        mIbListingTypeGrid.setOnClickListener( /* listener = */this)

        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        mFragmentMenuItemClickListener = null
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.search_bar -> {
                mFragmentMenuItemClickListener?.onSearchBarClicked()
            }

            R.id.ib_listing_type_list -> {
                // The button update, stored flag, broadcast event and analytics call run together;
                // onStart reads the same preference key to restore the buttons.
                setupListingTypeButtons(false /* gridEnabled = */)

                PreferencesHelpers.setBooleanSetting(
                    getContext(),
                    R.string.pref_key_best_list_is_grid,
                    false /* value = */
                )

                EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

                analyticsManager.clickedListingList()
            }

            R.id.ib_listing_type_grid -> {
                setupListingTypeButtons(true /* gridEnabled = */)

                PreferencesHelpers.setBooleanSetting(
                    getContext(),
                    R.string.pref_key_best_list_is_grid,
                    true /* value = */
                )

                EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

                analyticsManager.clickedListingGrid()
            }

            else -> {}
        }
    }

    override fun onStart() {
        super.onStart()

        // Restores the button state each time the fragment starts; grid is assumed when no value
        // has been saved.
        setupListingTypeButtons(
            PreferencesHelpers.getBooleanSetting(
                getContext(),
                R.string.pref_key_best_list_is_grid,
                true /* defValue = */
            )
        )
    }

    /**
     * The active mode's button is fully opaque and disabled, while the other is dimmed to 0.25 and
     * clickable. For example, gridEnabled true gives list 0.25 enabled and grid 1.0 disabled. This
     * must run only after onCreateView has assigned the buttons.
     */
    fun setupListingTypeButtons(gridEnabled: kotlin.Boolean) {
        mIbListingTypeList.setAlpha(if (gridEnabled) 0.25f else 1f)
        mIbListingTypeList.setEnabled(gridEnabled)
        mIbListingTypeGrid.setAlpha(if (gridEnabled) 1f else 0.25f)
        mIbListingTypeGrid.setEnabled(!gridEnabled)
    }
}
