/*
 * Shows a short, titled list of search results for one content type, stations or podcasts, chosen
 * by the integer argument that newInstance stores. onViewCreated gets a SearchViewModel scoped to
 * the search navigation graph, so every fragment in that graph shares it. It then registers three
 * observers that push request, player and generic-event updates back into this fragment. A grid
 * layout manager asks the adapter for each item's span. listFormatChanged applies the stored grid
 * or list preference to the adapter.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.R.id
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import com.tordato.radios.tr.R

class SearchResultFragment : Fragment() {
    private lateinit var screenTitle: TextView
    /**
     * Public so that other classes can read the span count and layout state.
     */
    lateinit var layoutManager: GridLayoutManager
    /**
     * Asks the adapter for each position's span, so it may only run once adapter is assigned.
     * onViewCreated assigns the adapter before the RecyclerView gets this layout manager, so no
     * layout pass happens earlier.
     */
    private val mSpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getSpanSize ( position )
        }
    }

    lateinit var adapter: SearchAdapter
    /**
     * Latest player state, cached by SearchResultPlayerStateObserver so
     * SearchResultRequestObserver can re-mark the playing row after it loads new items.
     */
    var isPlaying: Boolean = false
    var currentPlayable: Playable? = null

    /**
     * Reads the grid preference, which defaults to true (grid) when unset, and stores it on the
     * adapter before reordering. It runs once during setup and again on each
     * ListPresentationTypeChanged event.
     */
    fun listFormatChanged() {
        val gridMode = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter.mGridModeEnabled = gridMode
        adapter.reorderItems(false)

    }

    lateinit var searchViewModel: SearchViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cr_fragment_search_results_short, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is lateinit, so this check skips the cleanup when onViewCreated never got as
        // far as assigning it.
        if (::adapter.isInitialized) adapter.cancelNativeAdRequests()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screenTitle = view.findViewById(R.id.listTitle)

        // A missing argument gives -1, which falls to the else branch and leaves the title empty.
        val contentType = arguments?.getInt(ARG_CONTENT_TYPE, -1) ?: -1

        // 1 = stations, 2 = podcasts
        val title = when (contentType) {
            1 -> view.context.getString(R.string.TRANS_DRAWER_ROW_STATIONS)
            2 -> view.context.getString(R.string.TRANS_DRAWER_ROW_PODCASTS)
            else -> ""
        }
        screenTitle.text = title

        //Instantiate ViewModel with a custom factory
        val activity = getActivity()!!
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // Scoping to the nav graph's store keeps one view model for the whole search graph while
        // it stays on the back stack, not one per fragment.
        val navGraphViewModelStoreOwner = navController.getViewModelStoreOwner(R.id.cr_nav_search_graph)
        val factory = SearchViewModelFactory(SearchRepositoryImpl)
        val provider = ViewModelProvider(navGraphViewModelStoreOwner.viewModelStore, factory)
        searchViewModel = provider.get(SearchViewModel::class.java)

        // LiveData delivers only once the view lifecycle is started, which is after this method
        // has assigned adapter. The observers are removed when the view is destroyed.
        searchViewModel.searchState.observe(viewLifecycleOwner, SearchResultRequestObserver(this))
        searchViewModel.playerState.observe(viewLifecycleOwner, SearchResultPlayerStateObserver(this))
        searchViewModel.genericEvent.observe(viewLifecycleOwner, SearchResultGenericEventObserver(this))

        val context = requireContext()
        val spanCount = resources.getInteger(R.integer.v_best_span_total)
        layoutManager = WrapContentGridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = mSpanSizeLookup

        // The adapter receives the same span total that the layout manager uses, so the sizes it
        // returns are measured against that grid.
        adapter = SearchAdapter(requireContext(), layoutManager.spanCount)
        adapter.mOnItemClickedListener = SearchResultItemClickListener(this)
        // Needs the adapter to exist, so it must stay after the assignment above.
        listFormatChanged()

        val recyclerView = view.findViewById<RecyclerView>(R.id.resultsShortList)
        recyclerView.adapter = adapter

        recyclerView.layoutManager = layoutManager

        view.findViewById<ImageButton>(R.id.showMoreResults).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Reads the argument again at click time; a missing argument passes -1 on to the
                // view model.
                val contentType = arguments?.getInt(ARG_CONTENT_TYPE, -1) ?: -1
                searchViewModel.userClickedShowMoreResults(contentType)
            }
        })
    }

    companion object {
        const val ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE"

        /**
         * Sets the content type the rest of the fragment reads back: 1 for stations, 2 for
         * podcasts.
         */
        fun newInstance(contentType: Int): SearchResultFragment {
            val fragment = SearchResultFragment()
            val arguments = Bundle()
            arguments.putInt(ARG_CONTENT_TYPE, contentType)
            fragment.arguments = arguments
            return fragment
        }
    }
}
