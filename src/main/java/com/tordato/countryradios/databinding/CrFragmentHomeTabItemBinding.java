package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/** View binding of cr_fragment_home_tab_item, as the build generates it. */
public final class CrFragmentHomeTabItemBinding implements ViewBinding {
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final ProgressBar pbLoading;
    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final TextView tvEmpty;

    private CrFragmentHomeTabItemBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar pbLoading,
                                         @NonNull RecyclerView rvList, @NonNull TextView tvEmpty) {
        this.rootView = rootView;
        this.pbLoading = pbLoading;
        this.rvList = rvList;
        this.tvEmpty = tvEmpty;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrFragmentHomeTabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params but is attached only on request. With attachToParent
        // set, parent must be non-null.
        View root = inflater.inflate(R.layout.cr_fragment_home_tab_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CrFragmentHomeTabItemBinding bind(@NonNull View rootView) {
        // The views are looked up in order, and id keeps the one that failed.
        int id = R.id.pb_loading;
        ProgressBar pbLoading = rootView.findViewById(id);
        if (pbLoading != null) {
            id = R.id.rv_list;
            RecyclerView rvList = rootView.findViewById(id);
            if (rvList != null) {
                id = R.id.tv_empty;
                TextView tvEmpty = rootView.findViewById(id);
                if (tvEmpty != null) {
                    // The root must be a FrameLayout, or the cast throws ClassCastException.
                    return new CrFragmentHomeTabItemBinding((FrameLayout) rootView, pbLoading, rvList, tvEmpty);
                }
            }
        }
        // The message names the first of the three ids that is missing.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
