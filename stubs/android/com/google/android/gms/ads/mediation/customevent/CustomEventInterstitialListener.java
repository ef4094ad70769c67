// Stand-in for Google Mobile Ads (AdMob, 19.x API): how an interstitial custom event reports to
// AdMob mediation, which passes the events on to the app's InterstitialAd listener. Only the
// members the app's custom events call; AdMob is not rebuilt here.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
