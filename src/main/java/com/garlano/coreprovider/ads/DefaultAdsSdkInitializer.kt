package com.garlano.coreprovider.ads

import android.content.Context

import com.google.android.gms.ads.MobileAds
import com.huawei.hms.ads.HwAds

/**
 * Starts the ad SDKs whose networks the ad factories create: AdMob and Huawei Ads.
 */
object DefaultAdsSdkInitializer {

    /**
     * Both SDKs start on every call, whichever network comes first in the configured order.
     */
    fun initSdks(context: Context) {
        MobileAds.initialize(context)
        HwAds.init(context)
    }
}
