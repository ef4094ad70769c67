// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): SDK start-up. There is no SDK to start here; the
// call is kept so the app's start-up path runs.
package com.huawei.hms.ads;

import android.content.Context;
import android.util.Log;

public final class HwAds {
    private HwAds() { }

    public static void init(Context context) {
        Log.i("HwAds", "Huawei ads stand-in initialised for " + context.getPackageName());
    }
}
