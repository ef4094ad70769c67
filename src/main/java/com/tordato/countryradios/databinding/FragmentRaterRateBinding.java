package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/**
 * View binding of fragment_rater_rate: the yes and no answers, which it holds under the same ids
 * as fragment_rater_enjoy (looked up by that layout's binding).
 */
public final class FragmentRaterRateBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvRaterYes;
    @NonNull
    public final TextView tvRaterNo;

    /**
     * The root and both answers come from the enjoy binding, so both layouts must keep these ids.
     */
    private FragmentRaterRateBinding(@NonNull FragmentRaterEnjoyBinding answers) {
        this.rootView = answers.getRoot();
        this.tvRaterYes = answers.tvRaterYes;
        this.tvRaterNo = answers.tvRaterNo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRaterRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_rater_rate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Missing ids throw the same exception as in FragmentRaterEnjoyBinding, and the root must
        // be a LinearLayout.
        return new FragmentRaterRateBinding(FragmentRaterEnjoyBinding.bind(root));
    }
}
