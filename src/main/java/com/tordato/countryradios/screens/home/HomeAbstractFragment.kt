/*
 * Runs the home screen's header, tab strip and pager, with the tab list loaded asynchronously
 * through HomeTabsViewModel into a HomeTabsPagerAdapter. When tabs arrive, the pager either
 * applies a pending deeplink or restores the tab key saved in preferences, and then checks for a
 * pending tooltip. Deeplink and tooltip requests from MainActivityViewModel are kept in fields and
 * re-applied on load, so they work whether they arrive before or after the tabs. A tab the user
 * picks is saved to preferences and reported to analytics and the games repository, but the first
 * selection callback after each view creation is skipped.
 */
package com.tordato.countryradios.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.fullstory.FSWrapper
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.screens.common.tooltips.TooltipUtils
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Subclasses pick whether user-entity tabs are filtered, which goes into the view model factory,
 * and a tab name used only in the crash report when loading fails.
 */
abstract class HomeAbstractFragment : Fragment() {
    var binding: CrFragmentHomeBinding by viewBinding()
    var tabsPagerAdapter: HomeTabsPagerAdapter? = null
    abstract val crashlyticsTabName: String
    abstract val filterUserEntityTabs: Boolean
    // ignore tabsListener at the beginning
    private var ignoreTabsListener = true
    /**
     * Pending deeplink, cleared by verifyDeeplinkSelection only once the adapter has items.
     */
    private var deeplinkSelectTab: MainActivityViewModel.UserAction.DeeplinkSelectHomeTab? = null
    /**
     * Pending tooltip request, never cleared here, so verifyTooltip runs again on every successful
     * tab load.
     */
    private var tooltipHighlightTab: MainActivityViewModel.UserAction.TooltipHighlightHomeTab? = null
    /**
     * The factory reads the abstract filterUserEntityTabs only when viewModel is first used in
     * onViewCreated, after the subclass is fully built.
     */
    private val viewModel: HomeTabsViewModel by viewModels(
        factoryProducer = {
            HomeTabsViewModel.Factory(filterUserEntityTabs, MyApplication.instance.homeTabsRepository)
        }
    )
    private val activityViewModel by activityViewModels<MainActivityViewModel>()
    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.instance.analyticsManager }
    private val gamesRepository: GamesRepository2 by lazy { MyApplication.instance.gamesRepository }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CrFragmentHomeBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        // ignore tabsListener, so changed view when going back wouldn't trigger it
        ignoreTabsListener = true
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.dynamicHeader.let {
            it.setOnSearchClickListener {
                activityViewModel.sendGlobalEvent(MainActivityViewModel.GlobalEvent.GoToSearch(openKeyboard = true))
            }
            // The listener is created inside this scope, so setBestListIsGrid resolves to the use
            // case built here.
            with(ChangeListingTypeUseCase(requireActivity().application, analyticsManager)) {
                it.listingType.setOnListTypeSelected { isGrid ->
                    setBestListIsGrid(isGrid)
                }
            }

            // Restores the saved list/grid choice, which defaults to grid when nothing is stored.
            val isGrid = PreferencesHelpers.getBooleanSetting(
                requireActivity().application, R.string.pref_key_best_list_is_grid, true
            )
            it.listingType.changeState(isGrid, false)
        }

        tabsPagerAdapter = HomeTabsPagerAdapter(childFragmentManager, lifecycle)
        // The adapter is dropped with the view, which is why the listeners below reach it through
        // null-safe calls.
        observeOnDestroyView { tabsPagerAdapter = null }
        binding.crHomeViewPager.adapter = tabsPagerAdapter

        // A position with no title leaves its tab text unset, so the analytics branch below is
        // skipped for that tab.
        TabLayoutMediator(binding.crHomeTabs, binding.crHomeViewPager) { tab, position ->
            tabsPagerAdapter?.getTabTitle(position)?.let { tabTitle ->
                tab.text = tabTitle.capitalizeWords()
            }
        }.attach()

        binding.crHomeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The first callback, which comes from the initial selection, lands in the else
                // branch and only clears the flag.
                if (!ignoreTabsListener && tab != null) {
                    tabsPagerAdapter?.let { pagerAdapter ->
                        val position = tab.position
                        // With no tab data the stored key becomes empty, and the when below maps
                        // it to CUSTOM.
                        val tabKey = pagerAdapter.tabsData?.get(position)?.type ?: ""
                        val text = tab.text
                        PreferencesHelpers.setStringSetting(requireContext(), R.string.pref_key_other_home_tab_key, tabKey)
                        if (text != null) {
                            analyticsManager.clickedHomeTab(text)
                            // The first-session click is reported only while the session count is
                            // 1 or less.
                            if (MyApplication.instance.appUsageTrackerModule.getSessionsCount() <= 1) {
                                analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.HomeTab(text.toString()))
                            }
                        }
                        // Both country-top keys count as TOP_STATIONS, and any key not listed
                        // counts as CUSTOM.
                        val type = when (tabKey) {
                            "COUNTRY_TOP",
                            "REGIONAL_APP_COUNTRY_TOP" -> GameTopTabType.TOP_STATIONS
                            "FAVORITES" -> GameTopTabType.FAVORITES
                            "NEAR_ME" -> GameTopTabType.NEAR_ME
                            "RECENTS" -> GameTopTabType.RECENTS
                            else -> GameTopTabType.CUSTOM
                        }
                        gamesRepository.registerTopTabClick(type)
                    }
                } else {
                    ignoreTabsListener = false
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        viewModel.remoteTabs.observe(viewLifecycleOwner) { request ->
            when (request) {
                AppAsyncRequest.Loading -> {
                    binding.tvError.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.VISIBLE
                    binding.crHomeProgress.visibility = View.VISIBLE
                    // INVISIBLE keeps the tab container's space in the layout while the progress
                    // view shows.
                    binding.crHomeTabsContainer.visibility = View.INVISIBLE
                }
                is AppAsyncRequest.Success -> {
                    tabsPagerAdapter?.let {
                        // The data must be in place and refreshed before the index search, since
                        // findTabWithType and itemCount read it.
                        it.tabsData = request.data
                        it.notifyDataSetChanged()
                    }

                    // restore the last selected tab, unless a deeplink selects one
                    if (deeplinkSelectTab == null) {
                        tabsPagerAdapter?.let { adapter ->
                            val lastTabIndex = PreferencesHelpers.getStringSetting(requireActivity().application, R.string.pref_key_other_home_tab_key, null)?.let {
                                adapter.findTabWithType(it)
                            } ?: adapter.tabsData?.indexOfFirst { it.type != "FAVORITES" && it.type != "RECENTS" } ?: -1
                            // Any index outside 0 until itemCount, such as -1 for a missing key,
                            // becomes 0.
                            val nextTabIndex = lastTabIndex.takeIf {
                                it in 0..<adapter.itemCount
                            } ?: 0
                            if (binding.crHomeViewPager.currentItem != nextTabIndex) {
                                // This jumps without smooth scrolling and is skipped when the
                                // pager is already on that page.
                                binding.crHomeViewPager.setCurrentItem(nextTabIndex, false)
                            }
                        }

                        // A tooltip is checked only on the restore path, while a pending deeplink
                        // takes precedence.
                        verifyTooltip()
                    } else {
                        verifyDeeplinkSelection()
                    }

                    binding.tvError.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.GONE
                    binding.crHomeProgress.visibility = View.GONE
                    binding.crHomeTabsContainer.visibility = View.VISIBLE
                }
                is AppAsyncRequest.Failed -> {
                    // On failure the tab container's visibility is left as it was.
                    binding.crHomeProgress.visibility = View.GONE
                    binding.emptyContentShadow.visibility = View.VISIBLE
                    binding.tvError.text = getString(R.string.TRANS_NETWORK_ERROR)
                    binding.tvError.visibility = View.VISIBLE

                    FirebaseCrashlytics.getInstance().recordException(RuntimeException("Unexpected error loading tabs ($crashlyticsTabName)", request.throwable))
                }
            }
        }

        // Each request is stored before being checked, so if tabs have not loaded yet the checks
        // do nothing and the Success branch runs them later.
        activityViewModel.userActions.observe(viewLifecycleOwner) { event ->
            when (event) {
                MainActivityViewModel.UserAction.ClickedSearchBar -> {}
                is MainActivityViewModel.UserAction.ClickedItem -> {}
                is MainActivityViewModel.UserAction.DeeplinkSelectHomeTab -> {
                    deeplinkSelectTab = event
                    verifyDeeplinkSelection()
                }
                is MainActivityViewModel.UserAction.TooltipHighlightHomeTab -> {
                    tooltipHighlightTab = event
                    verifyTooltip()
                }
            }
        }
        
        FSWrapper.unmask(binding.dynamicHeader)
        FSWrapper.unmask(binding.crHomeTabs)
    }

    /**
     * With a null tabKey, REGIONAL_APP_COUNTRY_TOP is preferred and COUNTRY_TOP is the fallback.
     * An unmatched key leaves the page as it is but still clears the request, so it is tried only
     * once after tabs exist.
     */
    private fun verifyDeeplinkSelection() {
        deeplinkSelectTab?.let {
            tabsPagerAdapter?.let { adapter ->
                if (adapter.itemCount > 0) {
                    val tabKey = it.tabKey
                    val nextTabIndex = if (tabKey == null) {
                        adapter.findTabWithType("REGIONAL_APP_COUNTRY_TOP").takeIf { it != -1 } ?: adapter.findTabWithType("COUNTRY_TOP")
                    } else {
                        adapter.findTabWithType(tabKey)
                    }
                    if (nextTabIndex != -1) {
                        binding.crHomeViewPager.currentItem = nextTabIndex
                    }
                    deeplinkSelectTab = null
                }
            }
        }
    }

    /**
     * The target tab is found by key (case-insensitive equality), else by name prefix, else by raw
     * position, and the method returns if none is given. The tooltip shows only when a tab view
     * exists there and it is not already the current page. Its callback then moves the pager to
     * that tab.
     */
    private fun verifyTooltip() {
        val tooltip = tooltipHighlightTab ?: return
        val adapter = tabsPagerAdapter ?: return

        val type = tooltip.type
        val nextTabIndex = if (type.tabKey != null) {
            adapter.findTab { it.type.equals(type.tabKey, true) }
        } else if (type.tabName != null) {
            adapter.findTab { it.name.startsWith(type.tabName, ignoreCase = true) }
        } else {
            // The position is not range-checked here, but getTabAt returns null when it is out of
            // range, so no tooltip is shown.
            type.tabPosition ?: return
        }
        if (nextTabIndex != -1) {
            val tab = binding.crHomeTabs.getTabAt(nextTabIndex)
            if (tab != null && binding.crHomeViewPager.currentItem != nextTabIndex) {
                TooltipUtils.showTooltipHelper(requireContext(), this, tooltip.message, R.drawable.icon_stations_alternative_white, tab.view, tooltip.preferenceName) {
                    binding.crHomeViewPager.currentItem = nextTabIndex
                }
            }
        }
    }
}
