package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tordato.countryradios.base.customviews.DynamicHeaderView;
import com.tordato.radios.tr.R;

/** View binding of cr_fragment_home, as the build generates it. */
public final class CrFragmentHomeBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ViewPager2 crHomeViewPager;
    @NonNull
    public final ProgressBar crHomeProgress;
    @NonNull
    public final TabLayout crHomeTabs;
    @NonNull
    public final LinearLayout crHomeTabsContainer;
    @NonNull
    public final DynamicHeaderView dynamicHeader;
    @NonNull
    public final View emptyContentShadow;
    @NonNull
    public final TextView tvError;

    private CrFragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 crHomeViewPager,
                                  @NonNull ProgressBar crHomeProgress, @NonNull TabLayout crHomeTabs,
                                  @NonNull LinearLayout crHomeTabsContainer, @NonNull DynamicHeaderView dynamicHeader,
                                  @NonNull View emptyContentShadow, @NonNull TextView tvError) {
        this.rootView = rootView;
        this.crHomeViewPager = crHomeViewPager;
        this.crHomeProgress = crHomeProgress;
        this.crHomeTabs = crHomeTabs;
        this.crHomeTabsContainer = crHomeTabsContainer;
        this.dynamicHeader = dynamicHeader;
        this.emptyContentShadow = emptyContentShadow;
        this.tvError = tvError;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CrFragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching it applies the parent's layout params.
        // With attachToParent set, parent must not be null.
        View root = inflater.inflate(R.layout.cr_fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CrFragmentHomeBinding bind(@NonNull View rootView) {
        // id always holds the last id looked up, so the exception below names the first view that
        // is missing.
        int id = R.id.cr_home_view_pager;
        ViewPager2 crHomeViewPager = rootView.findViewById(id);
        if (crHomeViewPager != null) {
            id = R.id.cr_home_progress;
            ProgressBar crHomeProgress = rootView.findViewById(id);
            if (crHomeProgress != null) {
                id = R.id.cr_home_tabs;
                TabLayout crHomeTabs = rootView.findViewById(id);
                if (crHomeTabs != null) {
                    id = R.id.cr_home_tabs_container;
                    LinearLayout crHomeTabsContainer = rootView.findViewById(id);
                    if (crHomeTabsContainer != null) {
                        id = R.id.dynamic_header;
                        DynamicHeaderView dynamicHeader = rootView.findViewById(id);
                        if (dynamicHeader != null) {
                            id = R.id.empty_content_shadow;
                            View emptyContentShadow = rootView.findViewById(id);
                            if (emptyContentShadow != null) {
                                id = R.id.tv_error;
                                TextView tvError = rootView.findViewById(id);
                                if (tvError != null) {
                                    // This point is reached only when all seven views were found.
                                    // The root must be a LinearLayout.
                                    return new CrFragmentHomeBinding((LinearLayout) rootView, crHomeViewPager, crHomeProgress,
                                            crHomeTabs, crHomeTabsContainer, dynamicHeader, emptyContentShadow, tvError);
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
