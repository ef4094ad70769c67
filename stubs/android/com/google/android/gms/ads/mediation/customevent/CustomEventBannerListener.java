// Stand-in for Google Mobile Ads (AdMob, 19.x API): how a banner custom event reports to AdMob
// mediation, which passes the loaded view on to the app's AdView. Only the members the app's
// custom events call; AdMob is not rebuilt here.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();
}
