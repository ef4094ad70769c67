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
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.radios.tr.R

/**
 * The recents list of the favourites tab (the child `cr_recents` of [FavoritesRecentsFragment]);
 * like [FavoritesFragment], over the view model's recents. Its star adds or removes a favourite.
 */
class RecentsFragment : Fragment() {

    lateinit var adapter: FavoritesRecentsAdapter
    private var isPlaying = false
    private var currentPlayable: Playable? = null
    private var itemClickListener: FragmentMenuItemClickListener? = null

    /** As [FavoritesFragment.configure]: needs the view. */
    fun configure(listTitle: String, itemClickListener: FragmentMenuItemClickListener?) {
        // requireView throws outside the view's lifetime, so configure can only be called between
        // onViewCreated and onDestroyView.
        requireView().findViewById<TextView>(R.id.listTitle).text = listTitle
        this.itemClickListener = itemClickListener
    }

    fun listFormatChanged() {
        // When the setting was never stored, the list is a grid.
        adapter.mGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        // Re-lays out the items already shown for the new mode.
        adapter.reorderItems(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.cr_fragment_playables_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The span count comes from a resource. Each position's width in spans is the adapter's
        // answer.
        val layoutManager = WrapContentGridLayoutManager(context, resources.getInteger(R.integer.v_best_span_total))
        adapter = FavoritesRecentsAdapter(context, layoutManager.spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
        }
        adapter.mOnItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {
            override fun onFavoriteClicked(item: NavigationEntityItem) {
                val application = MyApplication.getInstance()
                // A non-selectable item is passed as null. The analytics event is sent only when
                // the toggle returns true.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(context, application.daoSession,
                        AppSettingsManager.getInstance().appCodename, item as? UserSelectable)) {
                    application.analyticsManager.addedToFavorites()
                }
            }

            override fun onItemClicked(item: NavigationEntityItem) {
                itemClickListener?.onItemClickedListener(item, null)
            }
        }
        // Grid mode is set before the adapter is attached, so the first layout uses it.
        listFormatChanged()
        val recyclerView = view.findViewById<RecyclerView>(R.id.resultsShortList)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager

        // The parent fragment's view model, shared with the favourites list, so both see the same
        // data and events.
        val viewModel = ViewModelProviders.of(requireParentFragment()).get(FavoritesRecentsViewModel::class.java)
        viewModel.recents.observe(viewLifecycleOwner, Observer { render(it) })
        viewModel.playerState.observe(viewLifecycleOwner, Observer {
            isPlaying = it.isPlaying
            currentPlayable = it.currentPlayable
            // Kept so that render can mark the playing item again after a new list replaces the
            // items.
            adapter.updateSelected(isPlaying, currentPlayable)
        })
        viewModel.genericEvent.observe(viewLifecycleOwner, Observer {
            when (it) {
                is UiGenericEvent.ListPresentationTypeChanged -> listFormatChanged()
                is UiGenericEvent.UserSelectableChanged -> viewModel.reloadRecents()
            }
        })
    }

    /**
     * While Loading, only the spinner shows and the old items stay.
     */
    fun render(request: AppAsyncRequest<List<NavigationEntityItem>>) {
        // Success or Failed replaces the items; Failed leaves none and shows the empty message, as
        // does an empty Success.
        val view = requireView()
        val list = (request as? AppAsyncRequest.Success)?.data
        view.findViewById<ProgressBar>(R.id.pbLoading).visibility = if (request is AppAsyncRequest.Loading) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.emptyMessage).visibility =
            if (request !is AppAsyncRequest.Loading && list.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (request is AppAsyncRequest.Loading) return
        adapter.addItems(list.orEmpty())
        adapter.updateSelected(isPlaying, currentPlayable)
    }
}
