// Stand-in for Google Mobile Ads (AdMob, 19.x API): an interstitial custom event, the class AdMob
// mediation creates by the name set in the mediation settings, asks for an ad and tells to show it.
// Only the members the app's custom events implement; AdMob is not rebuilt here.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
