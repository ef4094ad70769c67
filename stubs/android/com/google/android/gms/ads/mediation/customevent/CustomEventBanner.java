// Stand-in for Google Mobile Ads (AdMob, 19.x API): a banner custom event, the class AdMob mediation
// creates by the name set in the mediation settings and asks for a banner. Only the members the
// app's custom events implement; AdMob is not rebuilt here.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                         AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
