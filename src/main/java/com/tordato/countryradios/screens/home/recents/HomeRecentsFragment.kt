/*
 * Shows the recently played list in a home tab: the view model's load state drives a progress bar,
 * an empty or error message and the list. A media browser connection is built in onViewCreated and
 * connected between onStart and onStop. Its listeners store the playback flag and current media id
 * in isPlaying and currentPlayable and push both to the adapter to mark the playing row. While the
 * fragment is started, broadcast events and purchase callbacks reload the items or reapply the
 * list layout.
 */
package com.tordato.countryradios.screens.home.recents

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

import androidx.core.view.isVisible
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
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R

import java.lang.ref.WeakReference

class HomeRecentsFragment : Fragment() {

    private val viewModel: HomeRecentsViewModel by viewModels()
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    private lateinit var binding: CrFragmentHomeTabItemBinding

    private var mediaBrowserConnection: MyMediaBrowserConnection? = null
    /**
     * Last known playback state, cached so a later item reload can reapply the selection at once
     * without waiting for the next connection callback.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: MediaServiceMediaId? = null
    private var fsPage: FSWrapperPage? = null

    private val billingModule: BillingModule by lazy {
        MyApplication.instance.billingModule
    }

    /**
     * Registered in onStart and removed in onStop, so purchases only trigger a reload while the
     * fragment is started.
     */
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // Posts to the main looper so loadItems always runs on the main thread, whichever
            // thread delivers the purchase callback.
            Handler(Looper.getMainLooper()).post { viewModel.loadItems() }
        }
    }

    /**
     * Null until onViewCreated; the broadcast receiver and the media listeners all reach the list
     * through this field.
     */
    var itemsAdapter: HomeTabItemAdapter<UserSelectable>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentHomeTabItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        fsPage?.ended()
    }

    override fun onResume() {
        super.onResume()
        fsPage?.started()
    }

    override fun onStart() {
        super.onStart()
        // onViewCreated runs before onStart, so the connection already exists here; each connect
        // is paired with the disconnect in onStop.
        mediaBrowserConnection?.connect()
        EventsHelper.registerReceiver(requireContext(), eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    /**
     * Built when the fragment is constructed, so it already exists when onStart registers it even
     * though it is declared below.
     */
    private val eventsReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a null action is ignored.
            val intentType = intent?.action ?: return

            when (intentType) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    viewModel.loadItems()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    itemsAdapter?.apply {
                        // Rereads the grid setting, defaulting to grid when it is unset, and
                        // rebuilds the layout to match the new mode.
                        isGridModeEnabled = PreferencesHelpers.getBooleanSetting(this@HomeRecentsFragment.context, R.string.pref_key_best_list_is_grid, true)
                        refreshLayoutForNativeAds(requireContext())
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created here and first started by onResume, which always follows onViewCreated; onPause
        // ends it.
        this.fsPage = FSWrapper.page("Recent (national tab)")

        // Init RecyclerView
        binding.rvList.apply {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views alive before they are recycled.
            setItemViewCacheSize(30)
        }
        val adapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), binding.rvList)
        // Detaches the adapter from the list when this view is destroyed.
        observeOnDestroyView { binding.rvList.adapter = null }
        adapter.onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {

            override fun onItemClicked(item: UserSelectable) {
                // Tags the click with the source string "HOMETAB:RECENTS".
                activityViewModel.userClickedItem(item, String.format("HOMETAB:%s", "RECENTS"))
            }

            override fun onFavoriteClicked(item: UserSelectable) {
                viewModel.toggleFavorite(item)
            }

            override fun onItemLongClicked() {
                // Do nothing
            }
        }
        itemsAdapter = adapter

        itemsAdapter?.apply {
            isGridModeEnabled = PreferencesHelpers.getBooleanSetting(this@HomeRecentsFragment.context, R.string.pref_key_best_list_is_grid, true)
            refreshLayoutForNativeAds(requireContext())
        }

        // Bind ViewModel updates
        val context = requireContext()
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume on a
        // new view.
        viewModel.items.observe(viewLifecycleOwner) { request ->
            when (request) {
                // While loading, only the progress bar is visible.
                AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.tvEmpty.visibility = View.GONE
                    binding.rvList.visibility = View.GONE
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.text = getString(R.string.TRANS_HOME_EMPTY_RECENTS)
                    val items = request.data
                    // The list stays visible even when empty; the message only sits alongside it.
                    binding.tvEmpty.isVisible = items.isEmpty()
                    itemsAdapter?.apply {
                        setItems(context, items)
                        // Reapplies the cached playback state to the new rows, since they arrive
                        // after the connection may already have reported it.
                        updateSelected(isPlaying, currentPlayable)
                    }
                    binding.rvList.visibility = View.VISIBLE
                }
                is AppAsyncRequest.Failed -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmpty.text = getString(R.string.TRANS_DATABASE_ERROR)
                    binding.tvEmpty.visibility = View.VISIBLE
                }
            }
        }

        // The listeners hold only this weak reference; once the fragment is collected, get()
        // returns null and their callbacks do nothing.
        val weak = this.getWeak()
        val connection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        connection.setConnectionListener(ConnectionListener(weak))
        connection.addMediaControllerListener(DataListener(weak))
        mediaBrowserConnection = connection
    }

    /**
     * On connect, reads the controller's current playback state and metadata in one go, so the
     * selection is right even if no change event follows.
     */
    class ConnectionListener(val owner: WeakReference<HomeRecentsFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.apply {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)

                itemsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        /**
         * Clears both values so no row stays marked as playing while disconnected.
         */
        override fun onDisconnected() {
            owner.get()?.apply {
                isPlaying = false
                currentPlayable = null

                itemsAdapter?.updateSelected(false, null)
            }
        }
    }

    /**
     * Each callback updates one of the two cached values and keeps the other. For example, a
     * metadata change while playing moves the highlight to the new id with isPlaying still true.
     */
    class DataListener(val owner: WeakReference<HomeRecentsFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            owner.get()?.apply {
                currentPlayable = MediaMetadataUtils.fromMetadataToId(
                        metadata
                )
                itemsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.apply {
                // A null state is passed on to isLoadingOrPlaying as is; the current id is kept.
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                itemsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }
}
