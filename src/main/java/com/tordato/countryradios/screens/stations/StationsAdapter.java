/*
 * Stations adapter that passes its grid span count straight to CountryRadiosAdapter and reports an
 * order value of 1.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public class StationsAdapter extends CountryRadiosAdapter {

    public StationsAdapter(final Context context, final int gridSpanCount) {
        super(context, gridSpanCount);
    }

    @Override
    public int getOrder() {
        return 1;
    }

}
