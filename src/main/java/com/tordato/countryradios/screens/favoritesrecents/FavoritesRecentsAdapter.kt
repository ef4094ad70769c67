/*
 * Reuses CountryRadiosAdapter for the favorites and recents lists, overriding only getOrder to
 * return 3.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.Context
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter

class FavoritesRecentsAdapter(
    context: Context?,
    gridSpanCount: Int
) : CountryRadiosAdapter(context, gridSpanCount) {

    override fun getOrder(): Int = 3
}
