/*
 * Shows the user's favorite items as a list or grid and highlights the entry that is currently
 * playing. The fragment's view model publishes load states, which switch between a progress bar,
 * an empty or error message and the list, and feed rows into the adapter. A media browser
 * connection reports playback state and metadata through two weakly referenced listeners that
 * store them in isPlaying and currentPlayable and push them to the adapter. Broadcast events
 * reload the data or reapply the grid setting, and a purchase callback also reapplies it; all
 * three are registered in onStart and removed in onStop.
 */
package com.tordato.countryradios.screens.home.favorites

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
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import java.lang.ref.WeakReference

class HomeFavoritesFragment : Fragment() {

    private lateinit var binding: CrFragmentHomeTabItemBinding
    /**
     * Scoped to this fragment, whereas activityViewModel is shared with the host activity and
     * receives item clicks.
     */
    private val viewModel: HomeFavoritesViewModel by viewModels()
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return CrFragmentHomeTabItemBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onStart() {
        super.onStart()
        // The connection is built in onViewCreated, which runs before onStart, and onStop
        // disconnects it, so the connection stays open only while the fragment is started.
        mediaBrowserConnection?.connect()
        // Both actions are handled in eventsReceiver; onStop unregisters it, so broadcasts are
        // received only while started.
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding.rvList) {
            setHasFixedSize(true)
            // Keeps up to 30 off-screen item views cached instead of rebinding them on every
            // scroll.
            setItemViewCacheSize(30)
            val adapter = PlayableAdapters.bindHomeTabItemAdapter(requireContext(), binding.rvList)

            // Clearing the adapter when the view is destroyed makes later media, broadcast or
            // purchase callbacks hit null at itemsAdapter?. and skip the update.
            observeOnDestroyView { itemsAdapter = null }
            adapter.onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                override fun onItemClicked(model: UserSelectable) {
                    // Click source tag passed along is "HOMETAB:FAVORITES".
                    activityViewModel.userClickedItem(model, "HOMETAB" + ":" + "FAVORITES")
                }

                override fun onItemLongClicked() {
                    // A long press on any item opens the reorder-favorites screen; the pressed
                    // item is not passed on.
                    val options = ActionOnlyNavDirections(R.id.action_global_to_reorder_favorites)
                    findNavController().navigate(options)
                }

                override fun onFavoriteClicked(model: UserSelectable) {
                    viewModel.toggleFavorite(model)
                }
            }
            itemsAdapter = adapter
            // Applies the stored list or grid preference before any data arrives.
            adapter.updateGridMode()
        }

        val context = requireContext()
        // Observed with viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.items.observe(viewLifecycleOwner) { request ->
            when (request) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.isVisible = true
                    binding.tvEmpty.isVisible = false
                    binding.rvList.isVisible = false
                }
                is AppAsyncRequest.Success -> {
                    binding.pbLoading.isVisible = false
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_HOME_EMPTY_FAVORITES)
                        // An empty result shows the message, but the list below is still made
                        // visible.
                        isVisible = request.data.isEmpty()
                    }
                    itemsAdapter?.also {
                        it.setItems(context, request.data)
                        // Reapplies the last known playback state to the new rows, so the playing
                        // item stays highlighted after a reload.
                        it.updateSelected(isPlaying, currentPlayable)
                    }
                    binding.rvList.isVisible = true
                }
                is AppAsyncRequest.Failed -> {
                    // On failure the list keeps whatever visibility it had before; only the
                    // message changes.
                    binding.pbLoading.isVisible = false
                    binding.tvEmpty.apply {
                        text = getString(R.string.TRANS_DATABASE_ERROR)
                        isVisible = true
                    }
                }
                else -> {
                }
            }
        }

        // The listeners hold only a weak reference, so they do not keep the fragment alive; once
        // it is collected, get() returns null and each callback does nothing.
        val weakRef = getWeak()
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).also {
            it.setConnectionListener(ConnectionListener(weakRef))
            it.addMediaControllerListener(DataListener(weakRef))
        }
    }

    //region Media
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null

    /**
     * Last known playback state, written by both listeners and read when new items arrive.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false

    private class DataListener(weakRef: WeakReference<HomeFavoritesFragment>) : MyMediaBrowserConnection.DataListener {
        private val ref = weakRef
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            ref.get()?.also {
                // Loading counts as playing here, so an item is highlighted while it is still
                // buffering.
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            ref.get()?.also {
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }
    }

    private class ConnectionListener(weakRef: WeakReference<HomeFavoritesFragment>) : MyMediaBrowserConnection.ConnectionListener {
        private val ref = weakRef
        override fun onConnected(mediaController: MediaControllerCompat) {
            ref.get()?.also {
                // Seeds both values from the controller's current state, so the highlight is right
                // without waiting for a change callback.
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }

        override fun onDisconnected() {
            ref.get()?.also {
                // After a disconnect nothing is treated as playing, which clears every highlight.
                it.isPlaying = false
                it.currentPlayable = null
                it.itemsAdapter?.updateSelected(it.isPlaying, it.currentPlayable)
            }
        }
    }
    //endregion

    //region Adapter
    private var itemsAdapter: HomeTabItemAdapter<UserSelectable>? = null
    private fun HomeTabItemAdapter<UserSelectable>.updateGridMode() {
        // Falls back to grid mode (true) when the preference has never been set.
        isGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        // Rebuilds the layout after the mode change; this always uses requireContext, so it needs
        // the fragment to be attached.
        refreshLayoutForNativeAds(requireContext())
    }

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The selection changed elsewhere, so the favorites are reloaded and the items
                    // observer redraws them.
                    viewModel.loadItems()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // Does nothing when the view has already been destroyed and the adapter
                    // cleared.
                    itemsAdapter?.updateGridMode()
                }
            }
        }
    }
    //endregion

    //region Billing
    private val billingModule: BillingModule by lazy<BillingModule> { billingModuleProvider() }
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased() {
            // Posted to the main looper so the adapter and layout change on the UI thread,
            // whatever thread delivers the callback.
            Handler(Looper.getMainLooper()).post { itemsAdapter?.updateGridMode() }
        }
    }
    //endregion
}
