/*
 * Shows the full search results for one content type in a RecyclerView whose grid or list layout
 * follows a shared boolean preference. It gets its SearchViewModel from the search navigation
 * graph's store, so it shares search state with the graph's other screens. Item clicks go to the
 * view model, and renderUiActions turns the resulting SearchUiActions into navigation, playback or
 * favorite toggling. onViewCreated builds the menu items, adapter and media connection. onStart
 * and onStop later use them, connecting and disconnecting playback and registering the broadcast
 * receiver that tracks preference and selection changes.
 */
package com.tordato.countryradios.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.countryradios.screens.search.SearchUiActions
import com.tordato.countryradios.screens.search.SearchViewModel
import com.tordato.countryradios.screens.search.SearchViewModelFactory
import com.tordato.radios.tr.R
import unnamed.SearchResultsListingMenuListener

class SearchResultsFullFragment : Fragment() {

    /**
     * Stays -1 until the navigation arguments are read; only 1 and 2 map to a toolbar title.
     */
    var contentType: Int = -1

    private lateinit var listingTypeList: MenuItem
    private lateinit var listingTypeGrid: MenuItem

    private lateinit var layoutManager: GridLayoutManager
    lateinit var adapter: SearchAdapter
    lateinit var analyticsManager: AnalyticsManager2

    var currentPlayable: Playable? = null
    var isPlaying: Boolean = false
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    private lateinit var searchViewModel: SearchViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.cr_fragment_search_results_full, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // adapter is only assigned in onViewCreated, so this check avoids an
        // UninitializedPropertyAccessException when the view is torn down before that point.
        if (::adapter.isInitialized) {
            adapter.cancelNativeAdRequests()
        }
    }

    override fun onStart() {
        super.onStart()

        // The preference defaults to true, meaning grid. The menu items were set in onViewCreated,
        // which runs before onStart.
        setupListingTypeButtons(
            PreferencesHelpers.getBooleanSetting(
                context,
                R.string.pref_key_best_list_is_grid,
                true
            )
        )

        // Paired with disconnect in onStop, so playback commands can only reach the service while
        // the fragment is started.
        mediaBrowserConnection.connect()

        // The receiver is registered only between onStart and onStop. Broadcasts sent while the
        // fragment is stopped never reach it.
        EventsHelper.registerReceiver(
            context,
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(context, eventsReceiver)

        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        analyticsManager = MyApplication.getInstance().analyticsManager

        arguments?.let { bundle ->
            contentType = SearchResultsFullFragmentArgs.fromBundle(bundle).contentType
        }

        // Must exist before onStart calls connect on it.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)

        // The view model is shared across the search navigation graph
        val viewModelStoreOwner = activity!!.findNavController(R.id.nav_host_fragment)
            .getViewModelStoreOwner(R.id.cr_nav_search_graph)
        // If the graph's store already holds a SearchViewModel, get returns that instance and the
        // factory is not used.
        val factory = SearchViewModelFactory(SearchRepositoryImpl)
        val viewModelProvider = ViewModelProvider(viewModelStoreOwner.viewModelStore, factory)
        searchViewModel = viewModelProvider.get(SearchViewModel::class.java)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // a recreated view does not stack duplicates.
        searchViewModel.searchState.observe(viewLifecycleOwner, SearchStateObserver(this))
        searchViewModel.playerState.observe(viewLifecycleOwner, PlayerStateObserver(this))
        searchViewModel.genericEvent.observe(viewLifecycleOwner, GenericEventObserver(this))
        searchViewModel.searchUiActions.observe(viewLifecycleOwner, SearchUiActionsObserver(this))

        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.cr_menu_lists_only)

        requireView().findViewById<Toolbar>(R.id.toolbar)
            .title = when (contentType) {
            1 -> context?.getString(R.string.TRANS_DRAWER_ROW_STATIONS) ?: ""
            2 -> context?.getString(R.string.TRANS_DRAWER_ROW_PODCASTS) ?: ""
            else -> ""
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.cr_grid_action_back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The back tap is logged before navigating up.
            analyticsManager.clickedBackToolbar()
            it.findNavController().navigateUp()
        }
        // The list item gets index 0 and the grid item gets index 1. Both must be assigned here,
        // before onStart passes them to setupListingTypeButtons.
        listingTypeList = requireView().findViewById<Toolbar>(R.id.toolbar).menu
            .findItem(R.id.action_listing_type_list).apply {
                setOnMenuItemClickListener(SearchResultsListingMenuListener(0, this@SearchResultsFullFragment))
            }
        listingTypeGrid = requireView().findViewById<Toolbar>(R.id.toolbar).menu
            .findItem(R.id.action_listing_type_grid).apply {
                setOnMenuItemClickListener(SearchResultsListingMenuListener(1, this@SearchResultsFullFragment))
            }

        // The span total comes from resources. Each row's width in spans is decided by the adapter
        // through mSpanSizeLookup.
        layoutManager = WrapContentGridLayoutManager(
            context,
            resources.getInteger(R.integer.v_best_span_total)
        ).apply {
            spanSizeLookup = mSpanSizeLookup
        }
        adapter = SearchAdapter(context, layoutManager.spanCount).apply {
            // This false is provisional; listFormatChanged at the end of this method replaces it
            // with the stored preference.
            mGridModeEnabled = false

            mOnItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {
                override fun onItemClicked(item: NavigationEntityItem?) {
                    // Null items are ignored. Clicks are not handled here but routed through the
                    // view model, which reports back as a SearchUiActions.
                    if (item != null) {
                        searchViewModel.userClickedListItem(item)
                    }
                }

                override fun onFavoriteClicked(item: NavigationEntityItem?) {
                    if (item != null) {
                        searchViewModel.userFavoritedListItem(item)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.resultsFullList).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.resultsFullList).layoutManager = layoutManager
        listFormatChanged()

    }

    fun renderUiActions(action: SearchUiActions) {
        when(action) {
            is SearchUiActions.SelectedListItem -> {
                // Podcast is tested first, so a Podcast opens its detail screen even if it is also
                // a Playable. Items of any other type do nothing.
                when(val entityItem = action.item) {
                    is Podcast -> {
                        view?.findNavController()?.navigate(
                            SearchResultsFullFragmentDirections
                                .actionSearchResultsFullFragmentToPodcastDetailFragment(entityItem)
                        )
                    }
                    is Playable -> {
                        // Without a connected controller the tap is dropped silently, and no
                        // interstitial is shown either.
                        if (mediaBrowserConnection.mediaController != null) {
                            val extras = MapActivityToService
                                .toCommandBundle(context, entityItem, "SEARCH")
                            // The command bundle tags the playback source as "SEARCH".
                            mediaBrowserConnection.mediaController.sendCommand("COMMAND_PLAY_NEW_ITEM", extras, null)
                            AdManager.getInstance().showInterstitialForZapping()
                        }
                    }
                }

            }

            is SearchUiActions.FavoritedListItem -> {
                // The item must be a UserSelectable or the cast throws ClassCastException.
                // Analytics records a favorite only when the toggle returns true.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(
                        context,
                        MyApplication.getInstance().daoSession,
                        AppSettingsManager.getInstance().appCodename,
                        action.item as UserSelectable
                    )) {
                    analyticsManager.addedToFavorites()
                }
            }

            is SearchUiActions.ShowMoreResults -> { }
        }
    }

    /**
     * The button for the mode already in use is opaque and disabled; the other one is dimmed to
     * alpha 63 of 255 and is the only one the user can tap.
     */
    fun setupListingTypeButtons(isGrid: Boolean) {
        // Example: isGrid true gives the list icon alpha 63 and enabled, and the grid icon alpha
        // 255 and disabled.
        listingTypeList.icon.alpha = if (isGrid) 63 else 255
        listingTypeList.isEnabled = isGrid
        listingTypeGrid.icon.alpha = if (isGrid) 255 else 63
        listingTypeGrid.isEnabled = !isGrid
    }

    /**
     * Built during construction but only called once the layout manager is attached, which happens
     * after adapter is assigned.
     */
    private val mSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getSpanSize(position)
        }
    }

    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent or any other action is ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> listFormatChanged()
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // With the preference at its default of true, isList is false and the
                    // selection update is skipped. Only list mode refreshes every row.
                    val isList =
                        !PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
                    if (isList) {
                        adapter.updateAllViews()
                    }
                }
            }
        }
    }

    fun listFormatChanged() {
        // Re-reads the preference on each call rather than caching it, so both the receiver and
        // onViewCreated apply the latest stored value.
        val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter.mGridModeEnabled = isGrid
        adapter.reorderItems(false)
    }

}
