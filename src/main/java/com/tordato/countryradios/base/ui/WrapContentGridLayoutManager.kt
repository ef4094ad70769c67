package com.tordato.countryradios.base.ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The grid the station lists lay out on; the callers give its span size lookup. */
class WrapContentGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
