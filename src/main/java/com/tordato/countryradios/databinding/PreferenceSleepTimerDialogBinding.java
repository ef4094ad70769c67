package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/**
 * View binding of preference_sleep_timer_dialog (as the build generates it): the minutes picker
 * and its label.
 */
public final class PreferenceSleepTimerDialogBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView minutesLabel;
    @NonNull
    public final NumberPicker number;

    private PreferenceSleepTimerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView minutesLabel, @NonNull NumberPicker number) {
        this.rootView = rootView;
        this.minutesLabel = minutesLabel;
        this.number = number;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreferenceSleepTimerDialogBinding bind(@NonNull View rootView) {
        // Both views are looked up before the check.
        TextView minutesLabel = rootView.findViewById(R.id.minutes_label);
        NumberPicker number = rootView.findViewById(R.id.number);
        if (minutesLabel == null || number == null) {
            // When both views are missing, only minutes_label is named.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(minutesLabel == null ? R.id.minutes_label : R.id.number));
        }
        return new PreferenceSleepTimerDialogBinding((LinearLayout) rootView, minutesLabel, number);
    }
}
