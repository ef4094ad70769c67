/*
 * Shows one region's stations in a grid or a list and highlights the station the media service is
 * playing. onViewCreated reads the region id and name from the navigation arguments. It then
 * builds the media browser connection, the toolbar, the adapter and the ViewModel, and requests
 * the region detail, whose result comes back through RegionDetailObserver. onStart connects the
 * media browser and registers the broadcast receiver and the purchase listener, and onStop undoes
 * each of these. The two media listeners write isPlaying and currentPlayable and push every change
 * to the adapter, while the grid/list choice is kept in a preference that both the menu and the
 * receiver use.
 */
package com.tordato.countryradios.screens.regions.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.screens.stations.StationsAdapter
import com.tordato.radios.tr.R

class RegionDetailFragment : Fragment() {
    lateinit var adapter: StationsAdapter
    private lateinit var viewModel: RegionDetailViewModel
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    val analyticsManager: AnalyticsManager2 by lazy { MyApplication.getInstance().analyticsManager }
    private val billingModule: BillingModule by lazy { MyApplication.getInstance().billingModule }
    /**
     * Gets this fragment and is registered with the billing module only between onStart and
     * onStop.
     */
    private val purchaseListener = RegionDetailPurchaseListener(this)

    /**
     * Set only by the media listeners below: null and false while the service is disconnected.
     */
    private var currentPlayable: Playable? = null
    private var isPlaying: Boolean = false
    /**
     * Stays null when the fragment has no arguments, and then reloadListItems requests nothing.
     */
    private var regionId: Long? = null
    private var regionName: String? = null

    private lateinit var layoutManager: GridLayoutManager

    private lateinit var listingTypeList: MenuItem
    private lateinit var listingTypeGrid: MenuItem

    /**
     * Registered in onStart and unregistered in onStop, so events sent while the fragment is
     * stopped are not received.
     */
    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Rows are redrawn only in list mode, where the preference is false. The
                    // preference defaults to grid when it was never set, so then nothing is
                    // redrawn.
                    val isTypeList = !PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
                    if (isTypeList) {
                        this@RegionDetailFragment.adapter.updateAllViews()
                    }
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> listFormatChanged()
            }
        }
    }

    /**
     * Hands the adapter both the play state and the item, so the highlight reflects loading or
     * playing and not just the current item.
     */
    private fun updateAdapterSelectedPosition() {
        adapter.updateSelected(isPlaying, currentPlayable)
    }

    /**
     * Needs adapter, listingTypeList and listingTypeGrid to be set, so it can run only after
     * onViewCreated has built them. It is called at the end of that setup and again for each
     * LIST_PRESENTATION_TYPE_CHANGED broadcast.
     */
    private fun listFormatChanged() {
        val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter.mGridModeEnabled = isGrid
        adapter.reorderItems(false)
        setupListingTypeButtons(isGrid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.cr_fragment_region_detail, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // adapter is assigned only in onViewCreated, so this check is needed if the view is
        // destroyed before that assignment.
        if (this::adapter.isInitialized) {
            adapter.cancelNativeAdRequests()
        }
    }

    override fun onStart() {
        super.onStart()

        // Setup listing type buttons
        val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        setupListingTypeButtons(isGrid)

        // mediaBrowserConnection is created in onViewCreated, which the fragment lifecycle runs
        // before onStart, so the lateinit is set by this point.
        mediaBrowserConnection.connect()

        // Register for list update events
        EventsHelper.registerReceiver(context, eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        // Undoes onStart step by step: the purchase listener, then the receiver, then the media
        // connection.
        billingModule.removePurchaseListener(purchaseListener)
        // Unregister receiver
        EventsHelper.unregisterReceiver(context, eventsReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, regionId and regionName stay null, which leaves the toolbar title
        // empty and skips the detail load.
        arguments?.let {
            val args = RegionDetailFragmentArgs.fromBundle(it)
            regionId = args.argRegionId
            regionName = args.argRegionName
        }

        val applicationContext = view.context.applicationContext
        // ConnectionListener and DataListener are attached before onStart calls connect, so the
        // first connection and state updates reach them.
        mediaBrowserConnection = MyMediaBrowserConnection(applicationContext, MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener())
            addMediaControllerListener(DataListener())
        }

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val rvRadiosList = view.findViewById<RecyclerView>(R.id.rvRadiosList)

        // Back button
        toolbar.setNavigationIcon(R.drawable.cr_grid_action_back)
        toolbar.setNavigationOnClickListener {
            view.findNavController().navigateUp()
        }

        // Prepare the menu
        toolbar.inflateMenu(R.menu.cr_menu_region_detail)
        toolbar.title = regionName
        // Returning false leaves the click unconsumed after the navigation.
        toolbar.menu.findItem(R.id.action_search).setOnMenuItemClickListener {
            view.findNavController().navigate(R.id.toSearch)
            false
        }
        // The handler writes the list preference and broadcasts the change without touching the
        // adapter. The broadcast brings eventsReceiver to call listFormatChanged, which then
        // updates the adapter and both buttons.
        listingTypeList = toolbar.menu.findItem(R.id.action_listing_type_list).apply {
            setOnMenuItemClickListener { item ->
                item.isChecked = true
                PreferencesHelpers.setSetting(context, R.string.pref_key_best_list_is_grid, false)
                EventsHelper.sendEvent(activity, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
                false
            }
        }

        listingTypeGrid = toolbar.menu.findItem(R.id.action_listing_type_grid).apply {
            setOnMenuItemClickListener { item ->
                item.isChecked = true
                PreferencesHelpers.setSetting(context, R.string.pref_key_best_list_is_grid, true)
                EventsHelper.sendEvent(activity, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
                false
            }
        }
        toolbar.isVisible = true

        // Recycler view for radio items
        layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.v_best_span_total))
            .apply {
                // The lookup reads the adapter field each time it runs, and layout runs only after
                // the adapter is assigned below, so the lateinit is set by then.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
                }
            }

        // The adapter gets the total span count from the same integer resource as the layout
        // manager, so its per-position span sizes are measured against that total.
        adapter = StationsAdapter(context, layoutManager.spanCount)
        adapter.mOnItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {
            override fun onFavoriteClicked(item: NavigationEntityItem?) {
                // The favorites analytics event is sent only when the toggle returns true.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(context, MyApplication.getInstance().daoSession,
                                AppSettingsManager.getInstance().appCodename, item as UserSelectable)) {
                    analyticsManager.addedToFavorites()
                }
            }

            override fun onItemClicked(item: NavigationEntityItem?) {
                // Items that are not Playable are ignored. The highlight is not changed here: it
                // moves once the service reports new metadata or a new playback state to
                // DataListener.
                val playable = item as? Playable
                playable?.let {
                    val bundle: Bundle = MapActivityToService.toCommandBundle(context, it, null)
                    // The safe call sends nothing when the controller is null, which can happen
                    // before the connection exists or after it drops.
                    mediaBrowserConnection.mediaController?.sendCommand("COMMAND_PLAY_NEW_ITEM", bundle, null)
                    AdManager.getInstance().showInterstitialForZapping()
                }
            }
        }
        rvRadiosList.layoutManager = layoutManager
        rvRadiosList.adapter = adapter
        rvRadiosList.setHasFixedSize(false)
        // Applies the saved grid/list preference to the new adapter and sets both toolbar buttons
        // before any data arrives.
        listFormatChanged()

        // ViewModel
        viewModel = ViewModelProviders.of(this).get(RegionDetailViewModel::class.java)
        // Observing with the view lifecycle as owner removes the observer at onDestroyView, so a
        // recreated view does not add a second observer on the same ViewModel.
        viewModel.detailRequest.observe(viewLifecycleOwner, RegionDetailObserver(this))
        // Called after the observer is attached, so the observer receives the result of this
        // request.
        reloadListItems()

        analyticsManager.viewedRegionDetail()
    }

    /**
     * Requests the detail only when a region id was read from the arguments.
     */
    fun reloadListItems() {
        regionId?.let {
            viewModel.loadDetail(it)
        }
    }

    fun setupListingTypeButtons(isGrid: Boolean) {
        // The active mode's button is opaque and disabled; the opposite mode's, dimmed to 0x3F
        // of 0xFF, is the only one selectable.
        listingTypeList.icon.alpha = if (isGrid) 0x3F else 0xFF
        listingTypeList.isEnabled = isGrid

        listingTypeGrid.icon.alpha = if (isGrid) 0xFF else 0x3F
        listingTypeGrid.isEnabled = !isGrid
    }

    private inner class ConnectionListener : MyMediaBrowserConnection.ConnectionListener {

        /**
         * Listeners report only changes, so on connect the current state and metadata are read
         * directly to restore the highlight at once.
         */
        override fun onConnected() {
            val controller = mediaBrowserConnection.mediaController
            // A loading state counts as playing, so a station that is still buffering is already
            // highlighted.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
            val metadata = controller.metadata
            currentPlayable = MapServiceToActivity.toPlayable(metadata, MyApplication.getInstance().daoSession)
            updateAdapterSelectedPosition()
        }

        /**
         * Clears both values, so no row stays highlighted while the service is unreachable.
         */
        override fun onDisconnected() {
            isPlaying = false
            currentPlayable = null
            updateAdapterSelectedPosition()
        }

    }

    private inner class DataListener : MyMediaBrowserConnection.DataListener {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val controller = mediaBrowserConnection.mediaController
            // Reads the state from the controller instead of the state argument, the same way
            // onConnected does.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
            updateAdapterSelectedPosition()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val controller = mediaBrowserConnection.mediaController
            // This local shadows the parameter and takes the controller's current metadata, which
            // is then turned into a Playable through the database session.
            val metadata = controller.metadata
            currentPlayable = MapServiceToActivity.toPlayable(metadata, MyApplication.getInstance().daoSession)
            updateAdapterSelectedPosition()
        }

    }
}
