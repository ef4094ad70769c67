/*
 * Adapts a Zenvovel BannerAd to AdMob's custom-event banner contract. AdMob calls requestBannerAd,
 * which stores the AdMob listener and starts a load, and the banner's clicked, failed and loaded
 * callbacks are then relayed to that listener. AdMob's pause, resume and destroy calls are
 * forwarded to the current banner, and destroy drops it.
 */
package com.zenvovel.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.zenvovel.ads.AdError;
import com.zenvovel.ads.ZenvovelLog;
import com.zenvovel.ads.banner.BannerAd;

public class ZenvovelBanner implements BannerAd.Listener, CustomEventBanner {

    /**
     * Null until requestBannerAd runs, so each relay checks it before forwarding.
     */
    public CustomEventBannerListener mListener;
    public BannerAd mBanner;


    // Inherited methods

    @Override
    public void onBannerClicked(BannerAd ad) {
        ZenvovelLog.v("Zenvovel banner clicked");
        if (mListener != null) mListener.onAdClicked();
    }

    @Override
    public void onBannerFailed(BannerAd ad, AdError error) {
        ZenvovelLog.v("Zenvovel banner failed to load: " + error.name());
        // The Zenvovel error is translated into an AdMob error code by ZenvovelCommon.
        if (mListener != null) mListener.onAdFailedToLoad(ZenvovelCommon.getErrorCode(error));
    }

    @Override
    public void onBannerLoaded(BannerAd ad) {
        ZenvovelLog.v("Zenvovel banner loaded");
        // The loaded BannerAd itself is handed to AdMob as the view to display.
        if (mListener != null) mListener.onAdLoaded(ad);
    }

    @Override
    public void onDestroy() {
        if (mBanner == null) return;
        mBanner.destroy();
        // Clearing the reference makes later onPause, onResume and onDestroy calls return early
        // instead of touching a destroyed banner.
        mBanner = null;
    }

    @Override
    public void onPause() {
        if (mBanner == null) return;
        mBanner.pause();
    }

    @Override
    public void onResume() {
        if (mBanner == null) return;
        mBanner.resume();
    }

    @Override
    public void requestBannerAd(Context context,
                                CustomEventBannerListener listener,
                                String serverParameter,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Bundle networkExtras) {

        // Stored before validation, so an empty ad unit id is reported with the invalid-request
        // code, no banner is created, and mBanner keeps whatever value it had.
        mListener = listener;

        if (TextUtils.isEmpty(serverParameter)) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        mBanner = new BannerAd(context);
        mBanner.setAdUnitId(serverParameter);
        // Registering this adapter before loadAd lets the load's outcome reach the callbacks
        // above.
        mBanner.setListener(this);
        mBanner.loadAd();
    }
}
