/*
 * Shows one podcast's detail screen: a toolbar with a favorite toggle, a header with description
 * and artwork, and a grid of episodes loaded through PodcastDetailViewModel. onViewCreated builds
 * the views, adapter, view model and media browser connection, and onStart then triggers the load
 * and connects, so onViewCreated must have run first. Two media callbacks share isPlaying and
 * currentPlayable and push both into the adapter, which highlights the episode now playing.
 * Tapping an episode sends a play command to MediaService2 through the connected media controller.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.radios.tr.R
import com.squareup.picasso.Picasso

class PodcastDetailFragment : Fragment(R.layout.cr_fragment_podcast_detail) {

    val analyticsManager by lazy { MyApplication.getInstance().analyticsManager }
    val billingModule: BillingModule by lazy { MyApplication.getInstance().billingModule }
    /**
     * Built once, when the fragment is constructed; it is added to the billing module in onStart
     * and removed in onStop.
     */
    val purchaseListener = PodcastDetailPurchaseListener(this@PodcastDetailFragment)
    
    /**
     * Set from the navigation arguments in onViewCreated; the favorite lookup, title and load all
     * read it.
     */
    lateinit var podcast: Podcast
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    private lateinit var episodesAdapter: PodcastDetailAdapter
    /**
     * isPlaying and currentPlayable are written by the connection and data listeners and always
     * passed together to episodesAdapter.updateSelected.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: Playable? = null

    private lateinit var detailViewModel: PodcastDetailViewModel

    /**
     * Fetched from the application on every access rather than cached.
     */
    val daoSession: DaoSession
        get() = MyApplication.getInstance().daoSession

    override fun onDestroyView() {
        super.onDestroyView()
        // Guards the lateinit adapter, which would throw if it had never been assigned.
        if (::episodesAdapter.isInitialized) {
            episodesAdapter.cancelNativeAdRequests()
        }
    }

    /**
     * reloadPodcasts needs detailViewModel, which is only assigned in onViewCreated, so this
     * relies on onStart following view creation.
     */
    override fun onStart() {
        super.onStart()
        reloadPodcasts()
        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(context, eventsReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE")
        billingModule.addPurchaseListener(purchaseListener)
    }

    /**
     * Undoes each registration made in onStart, so the receiver and purchase listener are not held
     * while the fragment is stopped.
     */
    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(context, eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    /**
     * Clears any earlier message and shows the spinner before asking the view model to load; the
     * result arrives through render.
     */
    fun reloadPodcasts() {
        requireView().findViewById<TextView>(R.id.tvMessage)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pbLoading)!!.visibility = View.VISIBLE

        detailViewModel.loadData(podcast)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // With no arguments, podcast stays unset.
        arguments?.let {
            val safeArgs = PodcastDetailFragmentArgs.fromBundle(it)
            podcast = safeArgs.argPodcast
        }

        requireView().findViewById<Toolbar>(R.id.toolbar)!!.inflateMenu(R.menu.v_podcast_menu)
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.setNavigationIcon(R.drawable.cr_grid_action_back)
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.setNavigationOnClickListener(PodcastDetailBackClickListener(this@PodcastDetailFragment))
        // favoriteIcon must be assigned here before refreshFavoriteIcon runs, both below and from
        // the broadcast receiver.
        favoriteIcon = requireView().findViewById<Toolbar>(R.id.toolbar)!!.menu.findItem(R.id.action_favorite)
        favoriteIcon.setOnMenuItemClickListener(PodcastDetailFavoriteMenuListener(this@PodcastDetailFragment))
        // Sets the initial favorite state from the database; later changes arrive through
        // eventsReceiver.
        refreshFavoriteIcon(UserSelectedEntity.isFavorite(daoSession, podcast))

        requireView().findViewById<Toolbar>(R.id.toolbar)!!.setTitle(podcast.getTitle(view.context))
        requireView().findViewById<Toolbar>(R.id.toolbar)!!.visibility = View.VISIBLE
        setHasOptionsMenu(true)

        if(::podcast.isInitialized) {
            requireView().findViewById<TextView>(R.id.tvPodcastDescription)!!.text = podcast.description
            Picasso.get().load(podcast.getImageURL(true)).fit().centerCrop().into(requireView().findViewById<ImageView>(R.id.ivPodcastIcon))
        } else {
            requireView().findViewById<TextView>(R.id.tvPodcastDescription)!!.text = ""
            requireView().findViewById<LinearLayout>(R.id.headerLayout)!!.visibility = View.GONE
        }

        val spanCount = resources.getInteger(R.integer.v_best_span_total)

        val gridLayoutManager = WrapContentGridLayoutManager(requireContext(), spanCount)
        // The lookup reads episodesAdapter, which is assigned a few lines below; this works
        // because spans are only queried at layout time, after the adapter is set.
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter decides how many of the spanCount columns each row takes.
                return episodesAdapter.getSpanSize(position)
            }

        }

        episodesAdapter = PodcastDetailAdapter(context)
        episodesAdapter.mOnItemClickedListener = object:
            CountryRadiosAdapter.OnItemClickedListener {
            override fun onFavoriteClicked(item: NavigationEntityItem) {
            }

            override fun onItemClicked(item: NavigationEntityItem) {
                // Rows that are not Playable are ignored, as are taps while no media controller is
                // connected.
                val playableItem = item as? Playable ?: return
                val mediaController = mediaBrowserConnection.mediaController ?: return

                // The bundle carries the chosen episode; the service reads it when handling
                // COMMAND_PLAY_NEW_ITEM.
                val bundle = MapActivityToService.toCommandBundle(context, playableItem, null)
                mediaController.sendCommand("COMMAND_PLAY_NEW_ITEM", bundle, null)

                AdManager.getInstance().showInterstitialForZapping()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvEpisodes)!!.layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvEpisodes)!!.adapter = episodesAdapter

        //viewmodel calls
        detailViewModel = PodcastDetailViewModel()
        // Observed with viewLifecycleOwner so render only runs while the view exists.
        detailViewModel.detailRequest.observe(viewLifecycleOwner, Observer { render(it) })

        //media connection ui
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)
        // Listeners are attached here and connect is called in onStart, so they are in place
        // before the first connection.
        mediaBrowserConnection.setConnectionListener(ConnectionListener())
        mediaBrowserConnection.addMediaControllerListener(DataListener())
    }

    private lateinit var favoriteIcon: MenuItem

    /**
     * On a user-selection update the favorite state is read again from the database for this
     * podcast.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    refreshFavoriteIcon(UserSelectedEntity.isFavorite(daoSession, podcast))
                }
            }
        }
    }

    /**
     * Picks the filled drawable for a favorite and the outline one otherwise.
     */
    fun refreshFavoriteIcon(isFavorite: Boolean) {
        var drawableToSet = R.drawable.cr_grid_action_favorite
        if (isFavorite) {
            drawableToSet = R.drawable.cr_grid_action_favorite_filled
        }
        favoriteIcon.setIcon(drawableToSet)
    }

    /**
     * Drives the spinner, message and episode list from the view model's request state.
     */
    private fun render(response: AppAsyncRequest<PodcastDetailData>) {
        when(response) {
            is AppAsyncRequest.Loading -> {
                requireView().findViewById<ProgressBar>(R.id.pbLoading)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvMessage)!!.visibility = View.GONE
            }
            is AppAsyncRequest.Success -> {
                // The header description is replaced with the one returned by the load.
                requireView().findViewById<TextView>(R.id.tvPodcastDescription)!!.text = response.data.description

                episodesAdapter.addItems(response.data.episodes)

                requireView().findViewById<ProgressBar>(R.id.pbLoading)!!.visibility = View.GONE
                // After a successful load the message shows the network error text only when the
                // adapter holds no items; for example, 0 episodes makes it visible, while 12
                // episodes keep it hidden.
                requireView().findViewById<TextView>(R.id.tvMessage)!!.text = getString(R.string.TRANS_NETWORK_ERROR)
                requireView().findViewById<TextView>(R.id.tvMessage)!!.visibility =
                    if (episodesAdapter.itemCount != 0) View.GONE else View.VISIBLE
            }
            is AppAsyncRequest.Failed -> {
                requireView().findViewById<ProgressBar>(R.id.pbLoading)!!.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvMessage)!!.text = getString(R.string.TRANS_NETWORK_ERROR)
                requireView().findViewById<TextView>(R.id.tvMessage)!!.visibility = View.VISIBLE
            }
        }
    }

    private inner class ConnectionListener : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected() {
            // On connect the current state and metadata are read directly, so the playing episode
            // is highlighted even if no change callback follows.
            val mediaController = mediaBrowserConnection.mediaController
            val playbackState = mediaController.playbackState

            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState)
            currentPlayable =
                MapServiceToActivity.toPlayable(mediaController.metadata, MyApplication.getInstance().daoSession)
            episodesAdapter.updateSelected(isPlaying, currentPlayable)
        }

        /**
         * Clears the highlight, since no playback can be tracked without a connection.
         */
        override fun onDisconnected() {
            isPlaying = false
            currentPlayable = null
            episodesAdapter.updateSelected(isPlaying, currentPlayable)
        }
    }

    private inner class DataListener : MyMediaBrowserConnection.DataListener {
        /**
         * A metadata change updates only the playable and keeps the last known playing flag.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            currentPlayable =
                MapServiceToActivity.toPlayable(metadata, MyApplication.getInstance().daoSession)
            episodesAdapter.updateSelected(isPlaying, currentPlayable)
        }

        /**
         * A state change updates only the playing flag and keeps the last known playable; loading
         * counts as playing.
         */
        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState)
            episodesAdapter.updateSelected(isPlaying, currentPlayable)
        }
    }
}
