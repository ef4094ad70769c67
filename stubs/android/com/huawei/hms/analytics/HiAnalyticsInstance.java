// Stand-in for Huawei Analytics Kit (com.huawei.hms.analytics): there is no collector to send to,
// so each event and user profile value that collection lets through is written to the log under
// the tag "HiAnalytics". Only the members the app calls.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public final class HiAnalyticsInstance {
    public static final String TAG = "HiAnalytics";

    private boolean analyticsEnabled;

    HiAnalyticsInstance() { }

    public void setAnalyticsEnabled(boolean enabled) {
        analyticsEnabled = enabled;
    }

    public void setAutoCollectionEnabled(boolean enabled) {
        Log.d(TAG, "auto collection " + enabled);
    }

    public void onEvent(String eventName, Bundle params) {
        if (analyticsEnabled) {
            Log.i(TAG, "event " + eventName + " " + params);
        }
    }

    public void setUserProfile(String name, String value) {
        if (analyticsEnabled) {
            Log.i(TAG, "user profile " + name + "=" + value);
        }
    }
}
