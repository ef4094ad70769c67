/*
 * Shows a TimePicker dialog for a TimePreference, preloads it with the preference's cached time
 * and writes the chosen time back when the user confirms. The base class calls onCreateDialogView
 * first and then onBindDialogView, so the picker exists before it is filled.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

public class TimePreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat{

    public TimePicker picker = null;

    /**
     * Stores the key under ARG_KEY, which the base class uses to resolve getPreference().
     */
    public static TimePreferenceDialogFragmentCompat newInstance (String key) {
        final TimePreferenceDialogFragmentCompat fragment = new TimePreferenceDialogFragmentCompat();
        final Bundle b = new Bundle();
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final TimePreference preference = (TimePreference) getPreference();
        picker.setCurrentHour(preference.getLastHour());
        picker.setCurrentMinute(preference.getLastMinute());
    }

    @Override
    public View onCreateDialogView(Context context) {
        picker = new TimePicker(getContext());

        // Follows the device's 12/24-hour setting; the stored value is always 24-hour.
        final boolean is24Hour = DateFormat.is24HourFormat(getContext());
        picker.setIs24HourView(is24Hour);

        return picker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            final int hour = picker.getCurrentHour();
            final int min = picker.getCurrentMinute();

            // Numbers are not zero-padded, so 9:05 becomes "9:5", which getHour and getMinute
            // still parse back to 9 and 5.
            final String time = String.valueOf(hour) + ":" + String.valueOf(min);

            final TimePreference preference = (TimePreference) getPreference();
            // A change listener that returns false keeps the old value.
            if (preference.callChangeListener(time)) {
                preference.setValue(time);
            }
        }

    }
}
