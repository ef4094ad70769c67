/*
 * Search results adapter that passes its grid span count straight to CountryRadiosAdapter and
 * reports an order value of 0.
 */
package com.tordato.countryradios.screens.search;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public class SearchAdapter extends CountryRadiosAdapter {

    public SearchAdapter(final Context context, final int gridSpanCount) {
        super(context, gridSpanCount);
    }

    @Override
    public int getOrder() {
        return 0;
    }

}
