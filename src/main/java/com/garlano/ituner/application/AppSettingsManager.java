package com.garlano.ituner.application;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.garlano.itunerlib.R;

/**
 * App-wide settings, read from the app's default SharedPreferences. The application hands its
 * context over once with {@link #init(Context)}.
 */
public class AppSettingsManager {

    private static AppSettingsManager sInstance;

    private final Context mContext;

    private AppSettingsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettingsManager(context);
        }
    }

    public static synchronized AppSettingsManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AppSettingsManager.init(context) was not called");
        }
        return sInstance;
    }

    /**
     * The free app shows ads: it stays free until the remove-ads purchase is recorded under
     * pref_key_other_did_buy_inapp (AppUnlockRepositoryImpl, after the billing check).
     */
    public static boolean isFree() {
        Context context = getInstance().mContext;
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_other_did_buy_inapp), false);
    }
}
