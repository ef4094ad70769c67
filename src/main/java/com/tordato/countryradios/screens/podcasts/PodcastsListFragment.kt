package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R

/**
 * The podcasts tab: the country's podcasts from [PodcastsListViewModel] in a [PodcastsAdapter]; a
 * tap hands the podcast to the main screen, which opens its detail.
 */
class PodcastsListFragment : Fragment(R.layout.cr_fragment_podcasts_list) {

    /**
     * The repository instance goes into the factory, so the view model is built with it the first
     * time and then reused for this fragment.
     */
    private val viewModel: PodcastsListViewModel by viewModels { PodcastsListViewModel.Factory(PodcastsRepository.getInstance()) }
    private val mainViewModel: MainActivityViewModel by activityViewModels()
    private lateinit var adapter: PodcastsAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val loading = view.findViewById<ProgressBar>(R.id.pb_loading)
        val message = view.findViewById<TextView>(R.id.tv_empty)
        // The span total comes from a resource. The adapter gets the same count, so its span sizes
        // add up to the grid's width.
        val layoutManager = WrapContentGridLayoutManager(view.context, resources.getInteger(R.integer.v_best_span_total))
        adapter = PodcastsAdapter(view.context, layoutManager.spanCount)
        // The grid mode is read from the stored setting and is on (true) until the user has
        // changed it.
        adapter.mGridModeEnabled = PreferencesHelpers.getBooleanSetting(view.context, R.string.pref_key_best_list_is_grid, true)
        adapter.mOnItemClickedListener = object : CountryRadiosAdapter.OnItemClickedListener {
            // The cast throws if a list item is not UserSelectable.
            override fun onItemClicked(item: NavigationEntityItem) = mainViewModel.userClickedItem(item as UserSelectable, null)

            override fun onFavoriteClicked(item: NavigationEntityItem) {
                // Only a toggle that returns true is counted as an added favourite.
                if (UserSelectedEntity.toggleAsFavoriteAndSync(context, MyApplication.getInstance().daoSession,
                        AppSettingsManager.getInstance().appCodename, item as UserSelectable)) {
                    MyApplication.getInstance().analyticsManager.addedToFavorites()
                }
            }
        }
        // The adapter decides how many of the spanCount columns each position takes.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = adapter.getSpanSize(position)
        }
        view.findViewById<RecyclerView>(R.id.rv_list).let {
            it.layoutManager = layoutManager
            it.adapter = adapter
        }

        // Updates stop with the view, so no state reaches views of a destroyed layout.
        viewModel.podcasts.observe(viewLifecycleOwner) { state ->
            loading.isVisible = state is PodcastsListViewModel.GetPodcastsState.Loading
            when (state) {
                is PodcastsListViewModel.GetPodcastsState.Success -> {
                    adapter.addItems(state.data)
                    message.setText(R.string.TRANS_GENERAL_LIST_EMPTY)
                    // The empty text shows only for an empty Success; Error shows the network
                    // text; any other state hides it.
                    message.isVisible = state.data.isEmpty()
                }
                is PodcastsListViewModel.GetPodcastsState.Error -> {
                    message.setText(R.string.TRANS_NETWORK_ERROR)
                    message.isVisible = true
                }
                else -> message.isVisible = false
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter's native ad requests end with the view that shows them.
        adapter.cancelNativeAdRequests()
    }
}
