// Stand-in for Google Mobile Ads (AdMob, 19.x API): the ad event callbacks. Only the members the app
// calls; AdMob is not rebuilt here (see stubs/README.md).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClicked() { }

    public void onAdClosed() { }
}
