/*
 * Shows the favorites list in a RecyclerView whose grid or list layout comes from a preference. It
 * observes a FavoritesRecentsViewModel scoped to the parent fragment. Favorites updates go to
 * render, and player updates are cached and pushed to the adapter as the selected item. Generic
 * events trigger a layout refresh or a favorites reload. Tapping an item's favorite control
 * toggles it and offers an undo snackbar. Item taps go to the listener set through configure,
 * which needs the view to exist and so must follow onViewCreated.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.radios.tr.R

class FavoritesFragment : Fragment() {

    lateinit var analyticsManager: AnalyticsManager2
    lateinit var adapter: FavoritesRecentsAdapter
    lateinit var layoutManager: GridLayoutManager
    /**
     * Latest player state, kept so render can restore the selection after the adapter's items are
     * replaced.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: Playable? = null

    private var itemClickListener: FragmentMenuItemClickListener? = null

    /**
     * Reads adapter lazily, so it is only valid once onViewCreated has set adapter and attached
     * this lookup.
     */
    private val spanSizeLookup: GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
    }

    /**
     * The favorite is flipped, and a returned true means it is now a favorite. Only that case is
     * sent to analytics, so removals are not counted.
     */
    private fun toggleFavoriteStatus(item: NavigationEntityItem) {
        val addedToFavorites = UserSelectedEntity.toggleAsFavoriteAndSync(
            context,
            MyApplication.getInstance().daoSession,
            AppSettingsManager.getInstance().appCodename,
            item as? UserSelectable
        )

        if (addedToFavorites) {
            analyticsManager.addedToFavorites()
        }
    }

    fun configure(listTitle: String, itemClickListener: FragmentMenuItemClickListener?) {
        requireView().findViewById<TextView>(R.id.listTitle).text = listTitle
        this.itemClickListener = itemClickListener
    }

    /**
     * Grid mode defaults to true when the preference is unset. The adapter is then told to reorder
     * its current items under the new mode.
     */
    fun listFormatChanged() {
        val isGridModeEnabled = PreferencesHelpers.getBooleanSetting(
            context, R.string.pref_key_best_list_is_grid, true
        )
        adapter.mGridModeEnabled = isGridModeEnabled
        adapter.reorderItems(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.cr_fragment_playables_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        analyticsManager = MyApplication.getInstance().analyticsManager

        // The integer resource sets the total number of grid columns. spanSizeLookup then asks the
        // adapter how many of them each position spans.
        val spanCount = resources.getInteger(R.integer.v_best_span_total)
        layoutManager = WrapContentGridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = spanSizeLookup

        // Initialize adapter
        adapter = FavoritesRecentsAdapter(context, layoutManager.spanCount)
        adapter.mOnItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {

            // The same toggle runs again from the undo action, so undoing within the 10000 ms
            // window flips the favorite back.
            override fun onFavoriteClicked(item: NavigationEntityItem) {
                toggleFavoriteStatus(item)

                // The fragment's view may already be gone when the callback fires. In that case no
                // snackbar is shown, although the toggle has happened.
                val view = view ?: return

                SnackbarUtils.showAction(view,
                    getString(R.string.TRANS_FAVORITE_DELETED),
                    10000,
                    getString(R.string.TRANS_FAVORITE_DELETED_UNDO),
                    { toggleFavoriteStatus(item) },
                    null
                )
            }

            override fun onItemClicked(item: NavigationEntityItem) {
                itemClickListener?.onItemClickedListener(item, null)
            }
        }



        // List presentation mode (grid/list)
        listFormatChanged()

        // Attach list and adapter
        val recyclerViewFavorites = requireView().findViewById<RecyclerView>(R.id.resultsShortList)
        recyclerViewFavorites.adapter = adapter
        recyclerViewFavorites.layoutManager = layoutManager

        // Setup ViewModel(s)
        val viewModel = ViewModelProviders.of(parentFragment!!).get(
            FavoritesRecentsViewModel::class.java
        )

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed, even
        // if the fragment lives on.
        viewModel.favorites.observe(viewLifecycleOwner, Observer { render(it) })

        // The cached state and the adapter highlight are kept in step on every player change,
        // including before any favorites have loaded.
        viewModel.playerState.observe(viewLifecycleOwner, Observer {
            it.also {
                isPlaying = it.isPlaying
                currentPlayable = it.currentPlayable

                adapter.updateSelected(isPlaying, currentPlayable)
            }
        })

        // Generic events observer
        viewModel.genericEvent.observe(viewLifecycleOwner, Observer {
            // The empty let makes this when an expression, so the compiler demands a branch for
            // every event case.
            when (it) {
                is UiGenericEvent.ListPresentationTypeChanged -> listFormatChanged()
                is UiGenericEvent.UserSelectableChanged -> viewModel.reloadFavorites()
            }.let { }
        })
    }

    /**
     * Toggles the empty message and the progress bar for each request state. On Success or Failed
     * it replaces the adapter's items and reapplies the cached player state.
     */
    fun render(request: AppAsyncRequest<List<NavigationEntityItem>>) {
        when (request) {
            is AppAsyncRequest.Loading -> {
                requireView().findViewById<TextView>(R.id.emptyMessage).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
            }

            is AppAsyncRequest.Success -> {
                // An empty Success shows the empty message instead of a blank list.
                val isListEmpty = request.data.isEmpty()
                requireView().findViewById<TextView>(R.id.emptyMessage).visibility =
                    if (isListEmpty) View.VISIBLE else View.GONE
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE

                adapter.addItems(request.data)
                adapter.updateSelected(isPlaying, currentPlayable)
            }

            is AppAsyncRequest.Failed -> {
                requireView().findViewById<TextView>(R.id.emptyMessage).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE

                // A failure clears the list and shows the same empty message as an empty result.
                adapter.addItems(emptyList())
                adapter.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

}
