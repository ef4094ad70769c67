/*
 * Draws one search-result section from a request state. Loading hides the whole fragment view.
 * Success picks stations or podcasts by the content-type argument, shows at most ten, and shows
 * the more button only when more exist. Failed clears the list and shows a network error. Both
 * finished states re-apply the cached player state and make the view visible again.
 */
package com.tordato.countryradios.screens.search

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.Observer

import com.tordato.countryradios.R.id
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.repositories.search.SearchResult
import com.tordato.radios.tr.R

class SearchResultRequestObserver(private val fragment: SearchResultFragment) : Observer<AppAsyncRequest<*>> {
    override fun onChanged(request: AppAsyncRequest<*>) {

        if (request is AppAsyncRequest.Loading) {
            // Hides the entire section, including old rows and the button, until the request
            // finishes.
            fragment.view?.visibility = View.GONE
            fragment.requireView().findViewById<TextView>(id.tvRequestMessage).apply {
                visibility = View.INVISIBLE
            }
        } else {
            if (request is AppAsyncRequest.Success) {
                // A missing or unknown type yields an empty list, so the no-results message shows.
                val contentType = fragment.arguments?.getInt(SearchResultFragment.ARG_CONTENT_TYPE, -1) ?: -1
                // 1 = stations, 2 = podcasts
                val data = when(contentType) {
                    // The cast requires the success payload to be a SearchResult.
                    1 -> (request.data as SearchResult).stations
                    2 -> (request.data as SearchResult).podcasts
                    else -> listOf()
                }

                fragment.requireView().findViewById<ImageButton>(id.showMoreResults).apply {
                    // With 25 results ten are shown and the button appears. With exactly 10 the
                    // button stays invisible because nothing more exists.
                    visibility = if (data.size > 10) View.VISIBLE else View.INVISIBLE
                }
                // min keeps subList within bounds for short lists, so 3 results give subList(0,
                // 3).
                val subList = data.subList(0, Math.min(10, data.size))
                fragment.adapter.addItems(subList)
                fragment.requireView().findViewById<TextView>(id.tvRequestMessage).apply {
                    text = fragment.getString(R.string.TRANS_GENERAL_NO_RESULTS)
                    // The no-results text appears only when nothing was added.
                    visibility = if (subList.isEmpty()) View.VISIBLE else View.GONE
                }
                fragment.view?.visibility = View.VISIBLE
                // Re-applies the cached player state to the items just added.
                fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
            } else if (request is AppAsyncRequest.Failed) {
                fragment.requireView().findViewById<ImageButton>(id.showMoreResults).apply {
                    visibility = View.INVISIBLE
                }
                fragment.requireView().findViewById<TextView>(id.tvRequestMessage).apply {
                    text = fragment.getString(R.string.TRANS_NETWORK_ERROR)
                    visibility = View.VISIBLE
                }
                // Passing an empty list clears any rows left from an earlier success.
                fragment.adapter.addItems(listOf())
                fragment.adapter.updateSelected(fragment.isPlaying, fragment.currentPlayable)
                fragment.view?.visibility = View.VISIBLE
            }
        }

    }
}
