// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): the ad metadata callback.
package com.huawei.hms.ads.reward;

public abstract class OnMetadataChangedListener {
    public void onMetadataChanged() { }
}
