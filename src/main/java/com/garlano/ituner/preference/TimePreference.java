/*
 * Stores a time of day as an "hour:minute" string preference and keeps the parsed hour and minute
 * in fields for the picker dialog to read. The stored value is set once when the preference is
 * first bound and again by setValue after the user confirms a new time.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {

    /**
     * Hour and minute of the current value, cached so the dialog can preload the picker without
     * parsing the stored string again.
     */
    public int lastHour = 0;
    public int lastMinute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    /**
     * Returns the part before the first colon as an int, e.g. "7:30" gives 7, or -1 for null;
     * non-numeric text throws NumberFormatException.
     */
    public static int getHour(String time) {
        if (time == null) {
            return -1;
        }
        String[] pieces = time.split(":");
        if (pieces.length > 0) {
            return(Integer.parseInt(pieces[0]));
        }
        return -1;
    }

    /**
     * Returns the part after the first colon, e.g. "7:30" gives 30, and -1 for null or for text
     * without a colon.
     */
    public static int getMinute(String time) {
        if (time == null) {
            return -1;
        }
        String[] pieces = time.split(":");
        if (pieces.length > 1) {
            return(Integer.parseInt(pieces[1]));
        }
        return -1;
    }

    public int getLastHour() {
        return lastHour;
    }

    public int getLastMinute() {
        return lastMinute;
    }

    /**
     * Turns the XML default value into a string, which onSetInitialValue then receives as
     * defaultValue.
     */
    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time;
        // When restoring, the persisted string is preferred, with the XML default or else "12:00"
        // as fallback.
        if (restorePersistedValue) {
            if (defaultValue == null) {
                time = getPersistedString("12:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }

        lastHour = getHour(time);
        lastMinute = getMinute(time);
    }

    /**
     * Updates the cached fields before persisting, so a dialog opened later shows the new time.
     */
    public void setValue(String time) {
        lastHour = getHour(time);
        lastMinute = getMinute(time);
        persistString(time);
    }
}
