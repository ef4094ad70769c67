// Stand-in for Huawei Analytics Kit (com.huawei.hms.analytics): gives the process's analytics
// instance. Huawei analytics is not rebuilt here (see stubs/README.md).
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() { }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
