package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Settings in the app's default shared preferences (the ones its preference screens write), each
 * under the string resource given as its key.
 */
public class PreferencesHelpers {

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The key is the string resource's value, resolved through context. Reading a key stored with
     * another type throws ClassCastException.
     */
    public static boolean getBooleanSetting(Context context, int keyResId, boolean defaultValue) {
        return preferences(context).getBoolean(context.getString(keyResId), defaultValue);
    }

    public static void setBooleanSetting(Context context, int keyResId, boolean value) {
        // apply() writes to disk in the background, but readers see the new value at once.
        preferences(context).edit().putBoolean(context.getString(keyResId), value).apply();
    }

    /**
     * Same as setBooleanSetting.
     */
    public static void setSetting(Context context, int keyResId, boolean value) {
        setBooleanSetting(context, keyResId, value);
    }

    public static long getLongSetting(Context context, int keyResId, long defaultValue) {
        return preferences(context).getLong(context.getString(keyResId), defaultValue);
    }

    public static void setLongSetting(Context context, int keyResId, long value) {
        preferences(context).edit().putLong(context.getString(keyResId), value).apply();
    }

    public static String getStringSetting(Context context, int keyResId, String defaultValue) {
        return preferences(context).getString(context.getString(keyResId), defaultValue);
    }

    public static void setStringSetting(Context context, int keyResId, String value) {
        preferences(context).edit().putString(context.getString(keyResId), value).apply();
    }
}
