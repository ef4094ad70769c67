// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): the ad event callbacks. Only the members the app
// calls; Huawei ads are not rebuilt here (see stubs/README.md).
package com.huawei.hms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailed(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClicked() { }

    public void onAdLeave() { }

    public void onAdClosed() { }
}
