/*
 * Hosts the favorites and recents child fragments declared in the layout, plus a search bar and a
 * pair of buttons that switch between list and grid presentation. The grid choice is saved as a
 * boolean preference and broadcast as an event, and the fragment's own receiver forwards that
 * event and the user-selected update to the view model. While started, it holds a media browser
 * connection and tracks whether playback is loading or playing and which Playable is current.
 * Every connection, metadata or playback change pushes both to the view model. onViewCreated must
 * run before onStart, because onStart uses the buttons, view model and connection created there.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.radios.tr.R

class FavoritesRecentsFragment : Fragment() {

    private lateinit var viewModel: FavoritesRecentsViewModel

    private lateinit var searchBar: ViewGroup
    private lateinit var ibListingTypeList: ImageButton
    private lateinit var ibListingTypeGrid: ImageButton


    private lateinit var analyticsManager: AnalyticsManager2

    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    private var isPlaying: Boolean = false
    private var currentPlayable: Playable? = null

    private var itemClickListener: FragmentMenuItemClickListener? = null

    /**
     * Registered in onStart and unregistered in onStop, so events reach the view model only while
     * the fragment is started, including the presentation event this fragment sends itself.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> viewModel.userSelectableChanged()
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> viewModel.listPresentationTypeChanged()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the listener yields null here; search bar clicks then do
        // nothing, and the child fragments are configured with null.
        itemClickListener = context as? FragmentMenuItemClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cr_fragment_favorites_recents, container, false)
    }

    override fun onDetach() {
        super.onDetach()

        itemClickListener = null
    }

    override fun onStart() {
        super.onStart()

        // The stored preference is applied on every start, and the default of true means grid when
        // nothing has been saved yet.
        setupListingTypeButtons(
            PreferencesHelpers.getBooleanSetting(
                context,
                R.string.pref_key_best_list_is_grid,
                true
            )
        )

        // Data is reloaded on every start, so returning to this screen refreshes both lists.
        viewModel.reloadAllData()

        // Connecting here and disconnecting in onStop limits playback tracking to the started
        // state; the listeners attached in onViewCreated receive the results.
        mediaBrowserConnection.connect()

        EventsHelper.registerReceiver(
            context,
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()

        mediaBrowserConnection.disconnect()

        EventsHelper.unregisterReceiver(context, eventsReceiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val application = MyApplication.getInstance()

        analyticsManager = application.analyticsManager

        searchBar = view.findViewById(R.id.search_bar)

        searchBar.setOnClickListener {
            itemClickListener?.onSearchBarClicked()
        }

        ibListingTypeList = view.findViewById(R.id.ib_listing_type_list)

        ibListingTypeList.setOnClickListener {
            // The buttons update at once; the saved preference and the broadcast follow, and this
            // fragment's own receiver turns that broadcast into listPresentationTypeChanged on the
            // view model.
            setupListingTypeButtons(false)

            PreferencesHelpers.setBooleanSetting(
                context,
                R.string.pref_key_best_list_is_grid,
                false
            )

            EventsHelper.sendEvent(context, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

            analyticsManager.clickedListingList()
        }

        ibListingTypeGrid = view.findViewById(R.id.ib_listing_type_grid)

        ibListingTypeGrid.setOnClickListener {
            setupListingTypeButtons(true)
            PreferencesHelpers.setBooleanSetting(
                context,
                R.string.pref_key_best_list_is_grid,
                true
            )
            EventsHelper.sendEvent(context, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

            analyticsManager.clickedListingGrid()
        }

        // Built here but connected only in onStart, so a connection object always exists before
        // connect is called.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(ConnectionListener())
        mediaBrowserConnection.addMediaControllerListener(DataListener())

        // Scoped to this fragment, so the same view model instance is returned after the view is
        // recreated.
        viewModel = ViewModelProviders.of(this).get(FavoritesRecentsViewModel::class.java)

        // The non-null cast requires the layout to contain a FavoritesFragment with this id;
        // otherwise it throws. The listener passed is whatever onAttach captured.
        val favoritesFragment =
            childFragmentManager.findFragmentById(R.id.cr_favorites) as FavoritesFragment
        favoritesFragment.configure(
            getString(R.string.TRANS_HOME_HEADER_FAVORITES),
            itemClickListener
        )

        val recentsFragment =
            childFragmentManager.findFragmentById(R.id.cr_recents) as RecentsFragment
        recentsFragment.configure(
            getString(R.string.TRANS_HOME_HEADER_RECENTS),
            itemClickListener
        )
    }

    /**
     * Exactly one button is enabled at a time: the one that switches away from the current mode,
     * dimmed to 0.25 alpha. The active mode's button is opaque and cannot be pressed again.
     */
    private fun setupListingTypeButtons(listingTypeIsGrid: Boolean) {
        ibListingTypeList.alpha = if (listingTypeIsGrid) .25f else 1f
        ibListingTypeList.isEnabled = listingTypeIsGrid

        ibListingTypeGrid.alpha = if (listingTypeIsGrid) 1f else .25f
        ibListingTypeGrid.isEnabled = !listingTypeIsGrid
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class ConnectionListener : MyMediaBrowserConnection.ConnectionListener {

        override fun onConnected() {
            // Current state is read from the controller on connect, because the data callbacks
            // report only later changes.
            val mediaController = mediaBrowserConnection.mediaController

            isPlaying =
                    PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
            currentPlayable = MapServiceToActivity.toPlayable(
                mediaController.metadata,
                MyApplication.getInstance().daoSession
            )
            updateSelectedItem()
        }

        override fun onDisconnected() {
            // On disconnect, the view model receives false and null.
            isPlaying = false
            currentPlayable = null
            updateSelectedItem()
        }
    }

    private inner class DataListener : MyMediaBrowserConnection.DataListener {

        /**
         * The metadata argument is not used; the controller's current metadata is mapped instead,
         * which gives the same source as onConnected.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val mediaController = mediaBrowserConnection.mediaController
            currentPlayable = MapServiceToActivity.toPlayable(
                mediaController.metadata,
                MyApplication.getInstance().daoSession
            )

            updateSelectedItem()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val mediaController = mediaBrowserConnection.mediaController

            // The state argument is ignored in favour of the controller's state. Loading counts as
            // playing, so a station still buffering is reported as active.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)

            updateSelectedItem()
        }
    }

    private fun updateSelectedItem() {
        // Every connection and data callback ends here, so the view model always gets the latest
        // pair of values together.
        viewModel.playerStateChanged(isPlaying, currentPlayable)
    }
}
