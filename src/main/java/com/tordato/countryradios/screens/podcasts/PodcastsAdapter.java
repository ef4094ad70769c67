/*
 * Podcast adapter that passes its grid span count straight to CountryRadiosAdapter and reports an
 * order value of 1.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public class PodcastsAdapter extends CountryRadiosAdapter {

    public PodcastsAdapter(final Context context, final int gridSpanCount) {
        super(context, gridSpanCount);
    }

    @Override
    public int getOrder() {
        return 1;
    }

}
