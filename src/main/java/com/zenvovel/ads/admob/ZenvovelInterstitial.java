/*
 * Adapts a Zenvovel InterstitialAd to AdMob's custom-event interstitial contract.
 * requestInterstitialAd stores the AdMob listener and starts a load, and the ad's loaded, failed,
 * shown, clicked and dismissed callbacks are relayed to that listener as loaded, failed-to-load,
 * opened, clicked and closed. AdMob later calls showInterstitial to display the loaded ad, and
 * onDestroy releases it.
 */
package com.zenvovel.ads.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.zenvovel.ads.AdError;
import com.zenvovel.ads.ZenvovelLog;
import com.zenvovel.ads.interstitial.InterstitialAd;

public class ZenvovelInterstitial implements InterstitialAd.Listener, CustomEventInterstitial {

    /**
     * Null until requestInterstitialAd runs; each relay checks it, so a callback arriving without
     * a stored listener is dropped.
     */
    public CustomEventInterstitialListener mListener;
    public InterstitialAd mInterstitial;


    // Inherited methods

    @Override
    public void onDestroy() {
        if (mInterstitial == null) return;
        mInterstitial.destroy();
        mInterstitial = null;
    }

    @Override
    public void onInterstitialClicked(InterstitialAd ad) {
        ZenvovelLog.v("Zenvovel interstitial clicked");
        if (mListener != null) mListener.onAdClicked();
    }

    @Override
    public void onInterstitialDismissed(InterstitialAd ad) {
        ZenvovelLog.v("Zenvovel interstitial dismissed");
        if (mListener != null) mListener.onAdClosed();
    }

    @Override
    public void onInterstitialFailed(InterstitialAd ad, AdError error) {
        ZenvovelLog.v("Zenvovel interstitial failed to load: " + error.name());
        // The Zenvovel error is mapped to an AdMob error code through ZenvovelCommon before being
        // reported.
        if (mListener != null) mListener.onAdFailedToLoad(ZenvovelCommon.getErrorCode(error));
    }

    @Override
    public void onInterstitialLoaded(InterstitialAd ad) {
        ZenvovelLog.v("Zenvovel interstitial loaded");
        if (mListener != null) mListener.onAdLoaded();
    }

    @Override
    public void onInterstitialShown(InterstitialAd ad) {
        ZenvovelLog.v("Zenvovel interstitial shown");
        if (mListener != null) mListener.onAdOpened();
    }

    /**
     * Pause and resume are not forwarded here, unlike the banner adapter, which passes them to its
     * ad.
     */
    @Override
    public void onPause() {
        // No-op
    }

    @Override
    public void onResume() {
        // No-op
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener listener,
                                      String serverParameter,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle networkExtras) {

        // Set before validation; an empty ad unit id fails at once with the invalid-request code
        // and creates no interstitial, so a following showInterstitial returns early unless one
        // existed before.
        mListener = listener;

        if (TextUtils.isEmpty(serverParameter)) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        mInterstitial = new InterstitialAd(context, serverParameter);
        mInterstitial.setListener(this);
        mInterstitial.loadAd();
    }

    @Override
    public void showInterstitial() {
        // Does nothing when no interstitial was created or it was already destroyed.
        if (mInterstitial == null) return;
        mInterstitial.showAd();
    }
}
