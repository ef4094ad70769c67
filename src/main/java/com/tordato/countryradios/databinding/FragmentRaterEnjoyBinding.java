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

/** View binding of fragment_rater_enjoy (as the build generates it): the yes and no answers. */
public final class FragmentRaterEnjoyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvRaterYes;
    @NonNull
    public final TextView tvRaterNo;

    private FragmentRaterEnjoyBinding(@NonNull LinearLayout rootView, @NonNull TextView tvRaterYes, @NonNull TextView tvRaterNo) {
        this.rootView = rootView;
        this.tvRaterYes = tvRaterYes;
        this.tvRaterNo = tvRaterNo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. With attachToParent set, it must not be null.
        View root = inflater.inflate(R.layout.fragment_rater_enjoy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRaterEnjoyBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress, so a missing "no" answer is reported by its own name.
        int id = R.id.tv_rater_yes;
        TextView tvRaterYes = rootView.findViewById(id);
        if (tvRaterYes != null) {
            id = R.id.tv_rater_no;
            TextView tvRaterNo = rootView.findViewById(id);
            if (tvRaterNo != null) {
                // The root must be a LinearLayout, or the cast throws ClassCastException.
                return new FragmentRaterEnjoyBinding((LinearLayout) rootView, tvRaterYes, tvRaterNo);
            }
        }
        // The message names whichever answer was not found first.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
