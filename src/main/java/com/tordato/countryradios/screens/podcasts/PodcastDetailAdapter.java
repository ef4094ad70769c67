/*
 * Single-column adapter for podcast episode rows and ad rows, built on CountryRadiosAdapter with
 * an order value of 3.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.radios.tr.R;

public class PodcastDetailAdapter extends CountryRadiosAdapter {

    public PodcastDetailAdapter(final Context context) {
        // The grid span count passed to the parent is always 0, and grid mode is forced off.
        super(context, 0);
        // Set after super returns, so this value replaces whatever the parent constructor assigned
        // to the field.
        mGridModeEnabled = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            // View type 2 inflates the episode row layout into a ListViewHolder, and type 3 gets
            // an AdViewHolder.
            case 2:
                return new ListViewHolder(parent, R.layout.cr_podcast_episode);
            case 3:
                return new AdViewHolder(parent);
            default:
                return null;
        }
    }

    @Override
    public int getOrder() {
        return 3;
    }

}
