/*
 * Runs the search screen: typed text is passed to a nav-graph-scoped SearchViewModel, and two
 * child SearchResultFragment instances sit in the station and podcast containers. The fragment
 * observes two streams from the view model, one for request state that drives the progress bar and
 * one for UI actions that navigate, start playback through the media session or toggle favorites.
 * A media browser connection and a broadcast receiver are opened in onStart and closed in onStop.
 * Their callbacks keep isPlaying and currentPlayable current and push both back to the view model.
 * Since onViewCreated runs before onStart, the connection exists by the time onStart connects it.
 */
package com.tordato.countryradios.screens.search

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation

import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.R as CountryR
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import com.tordato.countryradios.repositories.search.SearchResult
import com.tordato.radios.tr.R
import unnamed.SearchListingClickListener

class SearchFragment : Fragment() {

    /**
     * Created in onViewCreated rather than at construction, so it is set before onStart first
     * calls connect().
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    val analyticsManager by lazy { MyApplication.getInstance().analyticsManager }
    private val billingModule by lazy { MyApplication.getInstance().billingModule }

    /**
     * Registered with the billing module in onStart and removed in onStop, so it gets purchase
     * callbacks only while the fragment is started.
     */
    private val purchaseListener = PurchaseListener(this)
    private lateinit var searchViewModel: SearchViewModel

    /**
     * The last known player state, written by both listener classes below and read only by
     * updateSelectedItem; it resets to false/null when the connection drops.
     */
    private var isPlaying = false
    private var currentPlayable: Playable? = null

    /**
     * Forwards the two app broadcasts to the view model; it is only registered between onStart and
     * onStop, so events sent while the fragment is stopped are not seen here.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    searchViewModel.userSelectableChanged()
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    searchViewModel.listPresentationTypeChanged()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.cr_fragment_search, container, false)
    }

    override fun onStart() {
        super.onStart()

        mediaBrowserConnection.connect()

        // Read on every start, so a layout preference changed on another screen is reflected when
        // the user comes back.
        val isGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        setupListingTypeButtons(isGrid)

        EventsHelper.registerReceiver(context, eventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()

        billingModule.removePurchaseListener(purchaseListener)

        EventsHelper.unregisterReceiver(context, eventsReceiver)

        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listeners are attached before onStart calls connect(), so onConnected cannot fire
        // unobserved.
        mediaBrowserConnection = MyMediaBrowserConnection(context, MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(ConnectionListener())
        mediaBrowserConnection.addMediaControllerListener(DataListener())

        val navController = Navigation.findNavController(activity!!, R.id.nav_host_fragment)
        // Scoping the view model to the search navigation graph means every destination that asks
        // this graph's store gets the same instance, and its state lasts as long as the graph
        // stays on the back stack.
        val storeOwner = navController.getViewModelStoreOwner(R.id.cr_nav_search_graph)

        val viewModelProviderFactory = SearchViewModelFactory(SearchRepositoryImpl)
        searchViewModel = ViewModelProvider(storeOwner, viewModelProviderFactory)
                .get(SearchViewModel::class.java)

        val searchStateObserver = Observer<AppAsyncRequest<SearchResult>> { render(it) }
        searchViewModel.searchState.observe(viewLifecycleOwner, searchStateObserver)

        val searchUiActionsObserver = Observer<SearchUiActions> { renderUiActions(it) }
        searchViewModel.searchUiActions.observe(viewLifecycleOwner, searchUiActionsObserver)

        requireView().findViewById<EditText>(CountryR.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every non-empty edit starts a new search, one per keystroke; clearing the field
                // starts no search, so results from the last non-empty query stay as they are.
                if (s != null && s.isNotEmpty()) {
                    reloadSearchResults()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        requireView().findViewById<EditText>(CountryR.id.etSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Searching already happens while typing, so the keyboard's search key only hides
                // the keyboard and returns true to consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide keyboard
                    val inputMethodManager = v.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(requireView().findViewById<EditText>(CountryR.id.etSearch).windowToken, 0)

                    return true
                }
                // Other editor actions return false so the framework applies its default handling.
                return false
            }
        })

        // All three buttons share one listener class, told apart by the integer given to each and
        // holding a reference back to this fragment.
        requireView().findViewById<ImageButton>(CountryR.id.ibBack).setOnClickListener(SearchListingClickListener(0, this))
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeList).setOnClickListener(SearchListingClickListener(1, this))
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeGrid).setOnClickListener(SearchListingClickListener(2, this))

        // replace (not add) means a recreated view gets exactly one result fragment per container
        // instead of stacking duplicates.
        childFragmentManager.beginTransaction()
                .replace(R.id.cr_search_list_stations, SearchResultFragment.newInstance(1))
                .commit()
        childFragmentManager.beginTransaction()
                .replace(R.id.cr_search_list_podcasts, SearchResultFragment.newInstance(2))
                .commit()
    }

    /**
     * Loading shows the spinner; Success and Failed both hide it and log one search-usage event,
     * so a failed query is counted the same as one with results.
     */
    fun render(request: AppAsyncRequest<SearchResult>) {
        when (request) {
            is AppAsyncRequest.Loading -> {
                requireView().findViewById<ProgressBar>(CountryR.id.pbLoading).visibility = View.VISIBLE
            }
            is AppAsyncRequest.Success -> {
                analyticsManager.usedSearch()
                requireView().findViewById<ProgressBar>(CountryR.id.pbLoading).visibility = View.GONE
            }
            is AppAsyncRequest.Failed -> {
                analyticsManager.usedSearch()
                requireView().findViewById<ProgressBar>(CountryR.id.pbLoading).visibility = View.GONE
            }
        }
    }

    fun renderUiActions(uiActions: SearchUiActions) {
        when (uiActions) {
            is SearchUiActions.SelectedListItem -> {
                // Podcast is tested before Playable, so an item of both types opens the detail
                // screen instead of playing; an item of neither type does nothing.
                when (val item = uiActions.item) {
                    is Podcast -> {
                        view?.let { Navigation.findNavController(it).navigate(SearchFragmentDirections.actionSearchFragmentToPodcastDetailFragment(item)) }
                    }
                    is Playable -> {
                        // Playback is only requested while a media controller exists; a tap with
                        // no controller is dropped, and then no interstitial is shown either.
                        if (mediaBrowserConnection.mediaController != null) {
                            val commandBundle = MapActivityToService.toCommandBundle(context, item, "SEARCH")
                            mediaBrowserConnection.mediaController.sendCommand(
                                    "COMMAND_PLAY_NEW_ITEM",
                                    commandBundle, null)

                            AdManager.getInstance().showInterstitialForZapping()
                        }
                    }
                }
            }
            is SearchUiActions.FavoritedListItem -> {
                val item = uiActions.item
                // The analytics event is logged only when the toggle call returns true; a false
                // result logs nothing.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(context,
                                MyApplication.getInstance().daoSession,
                                AppSettingsManager.getInstance().appCodename,
                                item as UserSelectable)) {
                    analyticsManager.addedToFavorites()
                }
            }
            is SearchUiActions.ShowMoreResults -> {
                val contentType = uiActions.contentType
                view?.let { Navigation.findNavController(it).navigate(SearchFragmentDirections.actionToSearchResultsFullFragment(contentType)) }
            }
        }
    }

    /**
     * Sends the cached pair to the view model after each change, so the lists can mark the item
     * that is now playing.
     */
    private fun updateSelectedItem() {
        searchViewModel.playerStateChanged(isPlaying, currentPlayable)
    }

    /**
     * The active mode's button is drawn at full opacity and disabled, and the other is dimmed and
     * clickable; for example isGrid = true gives list at 0.25 and enabled, grid at 1.0 and
     * disabled.
     */
    fun setupListingTypeButtons(isGrid: Boolean) {
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeList).alpha = if (isGrid) .25f else 1f
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeList).isEnabled = isGrid
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeGrid).alpha = if (isGrid) 1f else .25f
        requireView().findViewById<ImageButton>(CountryR.id.ibListingTypeGrid).isEnabled = !isGrid

    }

    /**
     * Sends the whole field text each time, not just the edited part, so every search describes
     * the full current query.
     */
    fun reloadSearchResults() {
        val fullQuery = requireView().findViewById<EditText>(CountryR.id.etSearch).text.toString()
        searchViewModel.search(fullQuery)
    }

    /**
     * On connect the current playback state and metadata are read once, so the view model is
     * correct before any change callback arrives.
     */
    inner class ConnectionListener : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected() {
            val controller = mediaBrowserConnection.mediaController
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
            currentPlayable = MapServiceToActivity.toPlayable(controller.metadata, MyApplication.getInstance().daoSession)
            updateSelectedItem()
        }

        /**
         * A lost connection counts as nothing playing, which clears any highlighted item.
         */
        override fun onDisconnected() {
            isPlaying = false
            currentPlayable = null
            updateSelectedItem()
        }
    }

    /**
     * Each callback updates only its own field and keeps the other's last value, then reports both
     * together.
     */
    inner class DataListener : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            currentPlayable = MapServiceToActivity.toPlayable(metadata, MyApplication.getInstance().daoSession)
            updateSelectedItem()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            // Loading is counted as playing, so an item shows as active while its stream is still
            // buffering.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
            updateSelectedItem()
        }
    }
}
