package com.tordato.countryradios.screens.regions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragmentArgs
import com.tordato.radios.tr.R

/** The regions, each with its station count; a tap goes to [itemClickListener]. */
class RegionsListAdapter : RecyclerView.Adapter<RegionsListAdapter.ViewHolder>() {

    /** What a tap on a region does; unless a listener says otherwise, it opens the region's stations. */
    interface ItemClickedListener {
        /**
         * A listener that does not override this opens regionDetailFragment with the region's id
         * and name.
         */
        fun onRegionClicked(view: View, region: RegionData) {
            view.findNavController().navigate(R.id.regionDetailFragment, RegionDetailFragmentArgs(region.id, region.name).toBundle())
        }
    }

    var regions: List<RegionData>? = null
    var itemClickListener: ItemClickedListener? = null

    /**
     * A null list shows as empty.
     */
    override fun getItemCount(): Int = regions?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cr_item_region, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The count is 0 while regions is null, so binding only happens with a list.
        val region = regions!![position]
        holder.name.text = region.name
        // The plural form is chosen from the count as Int, and the full count is the number shown;
        // for example, 1 takes the singular form.
        holder.count.text = holder.itemView.resources.getQuantityString(
            R.plurals.cr_region_stations, region.stationsCount.toInt(), region.stationsCount)
        // With no listener, a tap does nothing.
        holder.itemView.setOnClickListener { itemClickListener?.onRegionClicked(it, region) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_title)
        val count: TextView = view.findViewById(R.id.tv_subtitle)
    }
}
