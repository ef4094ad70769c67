/*
 * Maps an async request's state onto the region detail screen. Loading shows only the progress
 * bar, success shows the list and hands the returned data to the fragment's adapter, and failure
 * shows only the empty message. Each branch sets all three views, so the result does not depend on
 * the previous state.
 */
package com.tordato.countryradios.screens.regions.detail

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.tordato.countryradios.R
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class RegionDetailObserver<T>(val fragment: RegionDetailFragment) : Observer<AppAsyncRequest<T>> {

    override fun onChanged(result: AppAsyncRequest<T>) {
        when (result) {
            is AppAsyncRequest.Loading -> {
                // Requires the fragment's view to exist, because view!! throws once the view is
                // gone.
                fragment.view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
                // The list is GONE rather than INVISIBLE, so it gives up its layout space while
                // loading or failed.
                fragment.view!!.findViewById<RecyclerView>(R.id.rvRadiosList).visibility = View.GONE
                fragment.view!!.findViewById<TextView>(R.id.tvEmptyMessage).visibility = View.INVISIBLE
            }
            is AppAsyncRequest.Success<T> -> {
                fragment.view!!.findViewById<TextView>(R.id.tvEmptyMessage).visibility = View.INVISIBLE
                fragment.view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.INVISIBLE
                fragment.view!!.findViewById<RecyclerView>(R.id.rvRadiosList).visibility = View.VISIBLE
                // Only the Collection type is checked at runtime, not its element type, so T must
                // carry NavigationEntityItem elements.
                @Suppress("UNCHECKED_CAST")
                fragment.adapter.addItems(result.data as Collection<NavigationEntityItem>)
            }
            is AppAsyncRequest.Failed -> {
                fragment.view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.INVISIBLE
                fragment.view!!.findViewById<RecyclerView>(R.id.rvRadiosList).visibility = View.GONE
                fragment.view!!.findViewById<TextView>(R.id.tvEmptyMessage).visibility = View.VISIBLE
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
