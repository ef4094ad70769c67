package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.garlano.android.getInflater
import com.tordato.radios.tr.R

/** The home screen's header: a search bar that opens the search, and the list/grid switch. */
class DynamicHeaderView(context: Context, set: AttributeSet) : LinearLayout(context, set) {

    val listingType: ListingTypeAlternativeView
    private val searchBar: View

    init {
        // The layout is inflated into this view, so its children exist before the lookups below.
        context.getInflater().inflate(R.layout.cr_view_dynamic_header, this)
        searchBar = findViewById(R.id.search_bar)
        listingType = findViewById(R.id.listing_type)
    }

    /**
     * Only the search bar opens the search; the rest of the header stays inert.
     */
    fun setOnSearchClickListener(listener: View.OnClickListener) = searchBar.setOnClickListener(listener)
}
