// Stand-in for Google Mobile Ads (AdMob, 19.x API): SDK start-up. There is no SDK to start here;
// the call is kept so the app's start-up path runs. AdMob is not rebuilt (see stubs/README.md).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() { }

    public static void initialize(Context context) {
        Log.i("MobileAds", "AdMob stand-in initialised for " + context.getPackageName());
    }
}
