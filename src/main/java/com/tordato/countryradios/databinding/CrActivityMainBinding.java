package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordato.radios.tr.R;

/**
 * View binding of cr_activity_main (as the build generates it): the bottom bar under the
 * navigation host.
 */
public final class CrActivityMainBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final BottomNavigationView crBottombar;

    private CrActivityMainBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView crBottombar) {
        this.rootView = rootView;
        this.crBottombar = crBottombar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is not attached to any parent; the caller places it.
        return bind(inflater.inflate(R.layout.cr_activity_main, null, false));
    }

    @NonNull
    public static CrActivityMainBinding bind(@NonNull View rootView) {
        // The bottom bar is required, so a layout without it fails here rather than on first use.
        BottomNavigationView crBottombar = rootView.findViewById(R.id.cr_bottombar);
        if (crBottombar == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.cr_bottombar));
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new CrActivityMainBinding((LinearLayout) rootView, crBottombar);
    }
}
