/*
 * View binding for a search placeholder layout: the static bind method looks up three child views
 * by ID under a given root and fails fast if any is absent. It then wraps the root and the search
 * buttons wrapper in an instance whose getRoot returns that same root.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

public final class CrFragmentSearchPlaceholderBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final FrameLayout searchButtonsWrapper;

    public CrFragmentSearchPlaceholderBinding(@NonNull FrameLayout rootView,
                                              @NonNull TextView etSearch,
                                              @NonNull ImageButton ibSearch,
                                              @NonNull FrameLayout searchButtonsWrapper) {
        this.rootView = rootView;
        this.searchButtonsWrapper = searchButtonsWrapper;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrFragmentSearchPlaceholderBinding bind(@NonNull View rootView) {
        // Each lookup reuses id so the error message can name the resource that was not found; the
        // checks run in order, so only the first missing view is reported.
        int id = R.id.et_search;
        TextView etSearch = rootView.findViewById(id);
        if (etSearch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ib_search;
        ImageButton ibSearch = rootView.findViewById(id);
        if (ibSearch == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.search_buttons_wrapper;
        FrameLayout searchButtonsWrapper = rootView.findViewById(id);
        if (searchButtonsWrapper == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast assumes the given root is itself a FrameLayout; any other view type throws
        // ClassCastException here, after every lookup has succeeded.
        return new CrFragmentSearchPlaceholderBinding((FrameLayout) rootView, etSearch, ibSearch, searchButtonsWrapper);
    }
}
