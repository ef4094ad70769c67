package com.tordato.countryradios.screens.favoritesrecents

import android.content.Context
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter

class FavoritesRecentsAdapter(
    context: Context?,
    spanSize: Int
) : CountryRadiosAdapter(context, spanSize) {

    /**
     * Order value used by CountryRadiosAdapter.
     */
    override fun getOrder(): Int = 3
}
