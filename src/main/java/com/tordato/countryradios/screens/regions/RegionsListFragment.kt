/*
 * Shows regions in a RecyclerView, with a search bar, a loading spinner and an empty text. When
 * the view is created, the fragment finds its views, sets up the adapter, gets a
 * RegionsListViewModel, observes its regionsList, and only then asks it to load. Each Loading,
 * Success or Failed state decides which of the spinner, list and empty text is visible. Search bar
 * taps are forwarded to the host if it implements FragmentMenuItemClickListener. Each resume logs
 * a region-list view to analytics.
 */
package com.tordato.countryradios.screens.regions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener
import com.tordato.radios.tr.R

class RegionsListFragment: Fragment() {

    private val analyticsManager: AnalyticsManager2 = MyApplication.getInstance().analyticsManager

    private lateinit var viewModel: RegionsListViewModel

    lateinit var adapter: RegionsListAdapter
    lateinit var layoutManager: LinearLayoutManager

    lateinit var searchBar: ViewGroup
    lateinit var loadingProgress: ProgressBar
    lateinit var emptyText: TextView
    lateinit var regionsList: RecyclerView

    private var itemClickListener: FragmentMenuItemClickListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? cast gives null when the host doesn't implement the interface, and search taps
        // are then ignored.
        itemClickListener = context as? FragmentMenuItemClickListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so the fragment keeps no reference to its former host.
        itemClickListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cr_fragment_regions_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        searchBar = view.findViewById(R.id.search_bar_wrapper)
        searchBar.setOnClickListener { itemClickListener?.onSearchBarClicked() }

        loadingProgress = view.findViewById(R.id.pb_loading)
        emptyText = view.findViewById(R.id.tv_empty)

        regionsList = view.findViewById(R.id.regionsList)

        layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)

        adapter = RegionsListAdapter()

        regionsList.let {
            it.layoutManager = layoutManager
            it.adapter = adapter
            // Tells the RecyclerView that changes to its items won't alter its own size.
            it.setHasFixedSize(true)
        }

        adapter.itemClickListener = object : RegionsListAdapter.ItemClickedListener {
        }

        viewModel = ViewModelProviders.of(this).get(RegionsListViewModel::class.java)
        // Observing with viewLifecycleOwner stops updates after onDestroyView, so stale views are
        // never touched.
        viewModel.regionsList.observe(viewLifecycleOwner, Observer { resource ->
            when (resource) {
                is AppAsyncRequest.Loading -> {
                    loadingProgress.visibility = View.VISIBLE
                    regionsList.visibility = View.GONE
                    // INVISIBLE hides the text but keeps its layout space, unlike GONE on the
                    // list.
                    emptyText.visibility = View.INVISIBLE
                }

                is AppAsyncRequest.Success -> {
                    loadingProgress.visibility = View.INVISIBLE
                    regionsList.visibility = View.VISIBLE
                    emptyText.visibility = View.INVISIBLE

                    val data = resource.data

                    // Replace the whole list: drop the old rows, then insert the new ones
                    val oldListSize = adapter.regions?.size ?: 0
                    // A null adapter list counts as zero rows, so the first load reports nothing
                    // removed.
                    adapter.notifyItemRangeRemoved(0, oldListSize)

                    adapter.regions = data
                    // For example, 5 old rows replaced by 3 new ones reports rows 0–4 removed,
                    // then rows 0–2 inserted.
                    adapter.notifyItemRangeInserted(0, data.size)
                }

                is AppAsyncRequest.Failed -> {
                    loadingProgress.visibility = View.INVISIBLE
                    regionsList.visibility = View.GONE
                    // A failed load shows the empty text in place of the list.
                    emptyText.visibility = View.VISIBLE
                }
            }
        })
        // Loading is requested only after the observer is attached, so each state the view model
        // posts is rendered.
        viewModel.loadRegions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen logs another view.
        analyticsManager.viewedRegionList()
    }

}
