package com.garlano.ituner.application;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.repositories.hometabs.HomeTabsRepositoryKt;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App-wide settings, read from the app's default SharedPreferences. The application hands its
 * context over once with {@link #init(Context)}.
 */
public class AppSettingsManager {

    private static AppSettingsManager sInstance;

    /** The app's name towards the content API (set by {@link #init(Context)}). */
    public static String appCodename;

    private final Context mContext;

    private AppSettingsManager(Context context) {
        // Holds the application context, so the singleton never keeps an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call counts; later calls, with any context, change nothing.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettingsManager(context);
            // Static so code without the instance can read it; it is null until init runs.
            appCodename = context.getString(R.string.app_codename);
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
        // Read at each call, so a recorded purchase turns ads off without a restart.
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_key_other_did_buy_inapp), false);
    }

    public String getAppCodename() {
        return appCodename;
    }

    /** The app's page in the store, where the rater sends the user. */
    public String getAppUrl() {
        return mContext.getString(R.string.url_app_store_details, mContext.getPackageName());
    }

    /** Store builds are not internal testing builds: they sync the catalogue. */
    public boolean isInternalTestingVersion() {
        return false;
    }

    /**
     * Loads the home tabs from the content API into their cache (startup; the previous cache or the
     * default tabs stay when the API fails).
     */
    public void initHomeConfiguration(Context context) {
        MyApplication.getInstance().getHomeTabsRepository().loadTabs(null, true);
    }

    /** The cached home tabs of the last configuration loaded, empty before the first one. */
    public List<APIResponse.HomeTab> getRemoteTabs() {
        List<APIResponse.HomeTab> tabs = HomeTabsRepositoryKt.cacheDataSourceGetTabs(MyApplication.getInstance());
        // Returns a copy, so callers may change the list without touching the cache.
        return tabs != null ? new ArrayList<>(tabs) : new ArrayList<>();
    }

    /**
     * A station limited to some countries plays only where the network's country is one of them;
     * where that country is unknown (no SIM) it plays.
     */
    public boolean isGeolocationPermited(Playable playable) {
        // Only radios carry country limits; any other playable is always allowed.
        String codes = playable instanceof Radio ? ((Radio) playable).getGeolocationCodes() : null;
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The country of the registered mobile network, as lowercase ISO code; it is empty without
        // a network.
        String country = telephony != null ? telephony.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(codes) || TextUtils.isEmpty(country)) {
            return true;
        }
        // Codes may have spaces around the commas and be in either case. For example, codes "pt,
        // ES" with network country "es" play.
        return Arrays.asList(codes.toUpperCase(Locale.ROOT).split("\\s*,\\s*")).contains(country.toUpperCase(Locale.ROOT));
    }
}
