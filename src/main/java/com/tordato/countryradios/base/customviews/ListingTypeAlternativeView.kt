/*
 * Two-button toggle between list and grid listing. The useGrid setter keeps exactly one button
 * selected, and clicks report the choice to a single registered listener. Calling changeState with
 * propagate false updates only the buttons, as init does before any listener can be set.
 */
package com.tordato.countryradios.base.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.garlano.android.getInflater
import com.tordato.countryradios.databinding.CrIncludeListFormatAlternativeBinding
import com.tordato.radios.tr.R

class ListingTypeAlternativeView(context: Context, set: AttributeSet) : LinearLayout (context, set, 0, 0) {

    val binding: CrIncludeListFormatAlternativeBinding
    /**
     * The default of false leaves the list button selected after init.
     */
    private var useGrid: Boolean = false
        set(value) {
            field = value

            binding.ibListingTypeList.isSelected = !value
            binding.ibListingTypeGrid.isSelected = value
        }

    private var selectedListener: OnListTypeSelected? = null

    init {
        context.getInflater().inflate(R.layout.cr_include_list_format_alternative, this)
        binding = CrIncludeListFormatAlternativeBinding.bind(this)
        changeState(useGrid, false)

        binding.ibListingTypeList.setOnClickListener {
            changeState(false, true)
        }
        binding.ibListingTypeGrid.setOnClickListener {
            changeState(true, true)
        }
    }

    fun changeState(isGrid: Boolean, propagate: Boolean) {
        useGrid = isGrid

        // The listener is told even when the value has not changed, so a click on the button that
        // is already selected still reports.
        if (propagate) selectedListener?.onTypeSelected(useGrid)
    }

    /**
     * Both buttons are set directly because setEnabled on a ViewGroup does not pass the state to
     * its children.
     */
    override fun setEnabled(enabled: Boolean) {
        binding.ibListingTypeList.isEnabled = enabled
        binding.ibListingTypeGrid.isEnabled = enabled
        super.setEnabled(enabled)
    }

    fun setOnListTypeSelected(listener: OnListTypeSelected) {
        this.selectedListener = listener
    }

    fun interface OnListTypeSelected {
        fun onTypeSelected(isGrid: Boolean)
    }

}
