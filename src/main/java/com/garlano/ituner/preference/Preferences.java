package com.garlano.ituner.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.garlano.ituner.MyApplication;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.Country;

/**
 * The app's settings in its default SharedPreferences (the store PreferencesHelpers and the
 * preference screens use), each under the string resource given as its key.
 */
public class Preferences {

    /**
     * The application context, so no activity is held.
     */
    private static Context context() {
        return MyApplication.getInstance();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    private static String key(int keyResId) {
        // Resolved through resources on every call, so a key string must stay the same in every
        // locale.
        return context().getString(keyResId);
    }

    public static boolean getBooleanSetting(int keyResId, boolean defaultValue) {
        return preferences().getBoolean(key(keyResId), defaultValue);
    }

    public static void setBooleanSetting(int keyResId, boolean value) {
        // apply writes to disk in the background; the new value is readable at once from memory.
        preferences().edit().putBoolean(key(keyResId), value).apply();
    }

    public static int getIntSetting(int keyResId, int defaultValue) {
        // Like the other getters, this throws ClassCastException when the key holds a value of
        // another type.
        return preferences().getInt(key(keyResId), defaultValue);
    }

    public static void setIntSetting(int keyResId, int value) {
        preferences().edit().putInt(key(keyResId), value).apply();
    }

    public static long getLongSetting(int keyResId, long defaultValue) {
        return preferences().getLong(key(keyResId), defaultValue);
    }

    public static void setLongSetting(int keyResId, long value) {
        preferences().edit().putLong(key(keyResId), value).apply();
    }

    public static String getStringSetting(int keyResId, String defaultValue) {
        return preferences().getString(key(keyResId), defaultValue);
    }

    public static void setStringSetting(int keyResId, String value) {
        preferences().edit().putString(key(keyResId), value).apply();
    }

    /**
     * The token the content API gave this device when it registered; empty until then.
     */
    public static String getDeviceToken() {
        return getStringSetting(R.string.pref_key_other_device_token, "");
    }

    public static void setDeviceToken(String token) {
        setStringSetting(R.string.pref_key_other_device_token, token);
    }

    public static void setPushToken(String token) {
        setStringSetting(R.string.pref_key_other_push_token, token);
    }

    public static String getDefaultCountryCode() {
        return getDefaultCountryCode(true);
    }

    /**
     * The country whose radios the app shows: the one chosen in the settings when
     * {@code userChoice} is true and one was chosen, else the app's own country.
     */
    public static String getDefaultCountryCode(boolean userChoice) {
        String appCountry = context().getString(R.string.app_country_code);
        // Without userChoice, the setting is not read at all.
        return userChoice ? getStringSetting(R.string.pref_key_default_country, appCountry) : appCountry;
    }

    /**
     * The database id of {@link #getDefaultCountryCode()}, or -1 when the catalogue lacks it.
     */
    public static long getDefaultCountry() {
        // Queries the database on each call, by the code that includes the user's choice.
        Country country = Country.getByCountryCode(MyApplication.getInstance().getDaoSession(), getDefaultCountryCode());
        return country != null ? country.getId() : -1;
    }
}
