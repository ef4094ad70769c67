package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Holds a whole number (the sleep timer's minutes) picked in a dialog; a summary with a format
 * argument shows the value.
 */
public class NumberPickerPreference extends DialogPreference {

    private int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        // The value is passed as a string, so %d in the summary would throw; %s fits.
        return summary == null ? null : String.format(summary.toString(), String.valueOf(value));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The persisted number wins; the XML default, or 0 without one, applies only when nothing
        // is stored.
        setValue(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }
}
