/*
 * Shows one home tab's list of playable items and keeps the highlighted row in step with what the
 * media service is playing. onCreate reads the tab type from the arguments. onViewCreated builds
 * the adapter, observes the view model's load state and creates the media browser connection.
 * Between onStart and onStop the fragment is connected to the media service and subscribed to app
 * broadcasts and billing purchases, which reload, clear or re-layout the list. Playback and
 * metadata callbacks reach the fragment through weak references and update isPlaying and
 * currentPlayable, which the adapter uses to mark the selected item.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.fullstory.page.FSWrapperPage
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import java.lang.ref.WeakReference

class HomeTabItemFragment : Fragment() {
    companion object {
        const val ARGS_HOME_TAB_TYPE = "HomeTabItemFragment.ARGS_HOME_TAB_TYPE"
    }

    private val analyticsManager by lazy { Core.createAnalyticsManager() }
    private val billingModule by lazy { Core.createBillingModule() }

    /**
     * Cached playback flag. When a new list arrives, the Success branch reapplies the selection
     * from this cache instead of waiting for the next media callback.
     */
    internal var isPlaying: Boolean = false
    /**
     * Last media id reported by the service. It is null before connecting and after a disconnect.
     */
    internal var currentPlayable: MediaServiceMediaId? = null
    /**
     * Stays null until onViewCreated, so broadcasts or media callbacks that come earlier pass
     * through the safe calls without effect.
     */
    internal var itemsAdapter: HomeTabItemAdapter<UserSelectable>? = null

    /**
     * The factory runs on the first access to viewModel, so homeTabType must already be set in
     * onCreate. One UserContentRepository instance is shared by AppContentRepository and
     * RecentFavoritesUseCase.
     */
    private val viewModel: HomeTabItemViewModel by viewModels {
        val userContentRepo = UserContentRepository()
        val appContentRepo = AppContentRepository(
            CountryContentRepository(GetLastLocationAny),
            userContentRepo
        )
        HomeTabItemViewModel.Factory(
            homeTabType,
            MyApplication.instance.homeTabsRepository,
            appContentRepo,
            RecentFavoritesUseCase(
                userContentRepository = userContentRepo,
                podcastsRepository = PodcastsRepository.getInstance(),
                analyticsManager = analyticsManager
            )
        )
    }

    private val activityViewModel: MainActivityViewModel by activityViewModels()

    internal var mediaBrowserConnection: MyMediaBrowserConnection? = null
    internal var binding: CrFragmentHomeTabItemBinding? = null
    internal var fsPage: FSWrapperPage? = null
    internal var homeTabType: String? = null

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // Posting to the main looper means onPurchaseChanged touches the adapter on the main
            // thread, whichever thread the billing module calls back on.
            Handler(Looper.getMainLooper()).post { onPurchaseChanged() }
        }
    }

    /**
     * Handles the five actions registered in onStart. Any other action is ignored by the when.
     */
    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                when (it) {
                    "com.garlano.mytuner.events.HOME_TABS_LOADED", "com.garlano.mytuner.events.FINISH_UPDATE_DB" -> viewModel.loadItems()
                    "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED" -> {
                        // Empties the list and forces the state to Loading, which the observer
                        // shows as the spinner. No load is started in this branch.
                        itemsAdapter?.setItems(requireContext(), emptyList())
                        viewModel.mutableItems.value = AppAsyncRequest.Loading
                    }
                    "com.garlano.mytuner.events.USER_SELECTED_UPDATE" ->
                        if (!PreferencesHelpers.getBooleanSetting(
                                        this@HomeTabItemFragment.context,
                                        R.string.pref_key_best_list_is_grid,
                                        true
                                )
                        ) itemsAdapter?.updateAllViews()
                    "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> itemsAdapter?.apply {
                        // Reads the same preference and default as onViewCreated, so a layout
                        // change made elsewhere is applied to the live adapter.
                        this.isGridModeEnabled = PreferencesHelpers.getBooleanSetting(
                                this@HomeTabItemFragment.context,
                                R.string.pref_key_best_list_is_grid,
                                true
                        )
                        this.refreshLayoutForNativeAds(requireContext())
                    }
                }
            }
        }
    }

    /**
     * Holds the fragment only weakly, so the connection never keeps it alive. Once the fragment is
     * collected, callbacks are dropped.
     */
    private class ConnectionListener(private val owner: WeakReference<HomeTabItemFragment>)
        : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat?) {
            owner.get()?.apply {
                val state = mediaController?.playbackState
                // Loading counts as playing, so a station that is still buffering is already shown
                // as selected.
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                val metadata = mediaController?.metadata
                val mediaId = MediaMetadataUtils.fromMetadataToId(metadata)
                currentPlayable = mediaId
                itemsAdapter?.updateSelected(isPlaying, mediaId)
            }
        }

        /**
         * Clears both cached values so that no row stays highlighted while disconnected.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                currentPlayable = null
                itemsAdapter?.updateSelected(false, null)
            }
        }
    }

    private class DataListener(private val owner: WeakReference<HomeTabItemFragment>)
        : MyMediaBrowserConnection.DataListener {
        /**
         * Replaces only the media id and keeps the last known isPlaying. Together with
         * onPlaybackStateChanged, this merges the two separate streams into one selection.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.apply {
                val mediaId = MediaMetadataUtils.fromMetadataToId(metadata)
                currentPlayable = mediaId
                itemsAdapter?.updateSelected(isPlaying, mediaId)
            }
        }

        /**
         * Replaces only the playing flag and reuses the cached currentPlayable.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                val isLoadingOrPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                isPlaying = isLoadingOrPlaying
                itemsAdapter?.updateSelected(isLoadingOrPlaying, currentPlayable)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no bundle was supplied. A missing key leaves homeTabType
        // null.
        homeTabType = requireArguments().getString(ARGS_HOME_TAB_TYPE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentHomeTabItemBinding.inflate(inflater, container, false)
        return binding?.rootView
    }

    override fun onPause() {
        super.onPause()
        // The page's ended/started calls are paired with pause/resume. fsPage stays null when no
        // tab matched the type.
        fsPage?.ended()
    }

    override fun onResume() {
        super.onResume()
        fsPage?.started()
    }

    override fun onStart() {
        super.onStart()
        // The first onStart runs after onViewCreated, so the connection already exists. Each later
        // start reconnects it.
        mediaBrowserConnection?.connect()

        EventsHelper.registerReceiver(
                requireContext(),
                eventsReceiver,
                "com.garlano.mytuner.events.FINISH_UPDATE_DB",
                "com.garlano.mytuner.events.HOME_TABS_LOADED",
                "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED",
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart step for step, so connection, receiver and purchase listener are each
        // active only while the fragment is started.
        mediaBrowserConnection?.disconnect()

        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Init FS page
        MyApplication.instance.homeTabsRepository?.getTabWithType(homeTabType ?: "")?.let {
            fsPage = FSWrapper.page("National - ${it.name}")
        }

        val context = requireContext()

        // Get recyclerView and bind adapter
        val listRecyclerView = binding!!.rvList
        listRecyclerView.setHasFixedSize(true)
        // Keeps up to 30 off-screen item views cached instead of rebinding them.
        listRecyclerView.setItemViewCacheSize(30)

        // Configure the main tabList adapter
        val adapter = PlayableAdapters.bindHomeTabItemAdapter(context, binding!!.rvList)
        // Detaches the adapter from the RecyclerView in the callback passed to
        // observeOnDestroyView.
        observeOnDestroyView { listRecyclerView.adapter = null }

        adapter.onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
            override fun onItemLongClicked() {}
            override fun onFavoriteClicked(item: UserSelectable) {
                viewModel.toggleFavorite(item)
            }

            override fun onItemClicked(item: UserSelectable) {
                // The position is null only when the adapter or its items are null. An item not in
                // the list gives indexOf -1, which becomes 0 below.
                val position = itemsAdapter?.items?.indexOf(item)
                position?.let {
                    // Analytics positions are 1-based: the item at index 2 is reported as position
                    // 3.
                    val entityPosition = it + 1
                    val top = homeTabType == "REGIONAL_APP_COUNTRY_TOP" || homeTabType == "COUNTRY_TOP"
                    val app = MyApplication.instance
                    // Only the first session is tracked. disableFirstClick runs before the event,
                    // so the first-click event fires once.
                    if (app.appUsageTrackerModule.getSessionsCount() <= 1) {
                        if (!app.appUsageTrackerModule.hasExecutedFirstClick()) {
                            app.appUsageTrackerModule.disableFirstClick()
                            if (top) analyticsManager.firstSessionFirstClickInTopStations() else analyticsManager.firstSessionFirstClickInCustomTab()
                        }
                        if (top) {
                            if (item is Radio) {
                                analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.RadioItem(entityPosition))
                            } else if (item is PodcastEpisode) {
                                analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.PodcastItem(entityPosition))
                            }
                        }
                    }
                }
                // takeUnless applies to the listener object, and the predicate only checks the tab
                // type. For "COUNTRY_TOP" the source is "HOMETAB:COUNTRY_TOP", and for an empty
                // type it is null.
                activityViewModel.userClickedItem(item, takeUnless { homeTabType!!.isEmpty() }?.let {
                    String.format("HOMETAB:%s", homeTabType)
                })
            }
        }

        // Published only after the click listener is attached, so callbacks that reach
        // itemsAdapter find a fully configured adapter.
        itemsAdapter = adapter
        adapter.apply {
            isGridModeEnabled = PreferencesHelpers.getBooleanSetting(
                    this@HomeTabItemFragment.context,
                    R.string.pref_key_best_list_is_grid,
                    true
            )
            refreshLayoutForNativeAds(requireContext())
        }

        // Listen for model changes for updating stationsList
        viewModel.items.observe(viewLifecycleOwner, {
            // Loading clears both the rows and the selection while the spinner shows.
            if (it is AppAsyncRequest.Loading) {
                binding!!.apply {
                    pbLoading.visibility = View.VISIBLE
                    tvEmpty.visibility = View.GONE
                    rvList.visibility = View.VISIBLE
                }
                adapter.apply {
                    setItems(context, emptyList())
                    updateSelected(false, null)
                }
            } else if (it is AppAsyncRequest.Success<*>) {
                binding!!.apply {
                    pbLoading.visibility = View.GONE
                    tvEmpty.apply {
                        text = getString(R.string.TRANS_GENERAL_LIST_EMPTY)
                        // The empty-list message appears only when the loaded list has no items.
                        visibility = if ((it.data as List<*>).isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                adapter.apply {
                    setItems(context, (it.data as List<UserSelectable>))
                    // Reapplies the selection from the cached playback state, because the new rows
                    // have no selection yet.
                    updateSelected(isPlaying, currentPlayable)
                }
                binding!!.rvList.visibility = View.VISIBLE
            } else if (it is AppAsyncRequest.Failed) {
                binding!!.apply {
                    pbLoading.visibility = View.GONE
                    tvEmpty.apply {
                        text = getString(R.string.TRANS_DATABASE_ERROR)
                        visibility = View.VISIBLE
                    }
                }
            }
        })

        // Configure MediaBrowser usage
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        // One weak reference is shared by both listeners.
        val selfRef = this.getWeak()
        mediaBrowserConnection!!.apply {
            setConnectionListener(ConnectionListener(selfRef))
            addMediaControllerListener(DataListener(selfRef))
        }
    }

    /**
     * A purchase only re-lays out the rows for native ads. The items themselves are not reloaded.
     */
    private fun onPurchaseChanged() {
        itemsAdapter?.refreshLayoutForNativeAds(requireContext())
    }
}
