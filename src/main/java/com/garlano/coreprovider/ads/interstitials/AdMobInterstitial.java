/*
 * Loads and shows an AdMob interstitial for one ad unit key, and reports the outcome through an
 * InterstitialListener. load builds an AdRequest from the non-personalized flag, the test devices
 * and the provider's keywords. It then posts work to the main thread that creates the
 * InterstitialAd once and asks it to load. show and destroy act on that same ad object, and the
 * SDK's AdListener callbacks become onLoadSuccess, onLoadError, onAdClicked and onDismiss.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.test.AdMobTestDevices;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdMobInterstitial extends InterstitialBase {

    public String mAdMobInterstitialKey;
    /**
     * Created lazily on the main thread by the first load and reused by later ones until destroy
     * clears it.
     */
    public InterstitialAd mInterstitialAdView;
    /**
     * Replaced on each load call; the posted runnable reads this field when it runs, not when it
     * was posted.
     */
    public AdRequest.Builder adRequest;

    public AdMobInterstitial(Activity activity, String type, AdKeywordsProvider adKeywordsProvider, String interstitialKey) {
        super(type, activity, adKeywordsProvider);

        mAdMobInterstitialKey = interstitialKey;
    }

    @Override
    public void destroy() {
        // Only drops the reference, so the next load creates a new ad view bound to that call's
        // listener, and show returns false until then.
        mInterstitialAdView = null;
    }

    @Override
    public void load(boolean npaEnabled, final InterstitialListener listener) {

        // A missing or empty key fails at once through onLoadError, without building a request or
        // touching the main thread.
        if (mAdMobInterstitialKey == null || mAdMobInterstitialKey.isEmpty()) {
            if (null != listener) {
                listener.onLoadError();
            }
            return;
        }

        // With no activity the call returns without any listener callback.
        if (mActivity == null) {
            return;
        }

        adRequest = new AdRequest.Builder();

        if (npaEnabled) {
            Bundle extras = new Bundle();
            // The npa extra set to "1" requests non-personalized ads from AdMob; it is attached
            // only when the flag is true.
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Add test devices
        for (String testDevice : AdMobTestDevices.INSTANCE.getTestDevices()) {
            adRequest.addTestDevice(testDevice);
        }

        // Add keywords from provider
        List<String> keywords = this.mAdKeywordsProvider.getAdKeywords();
        if (keywords != null) {
            for (String keyword : keywords) {
                adRequest.addKeyword(keyword);
            }
        }

        // The ad view is created and loaded on the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                // The ad listener is attached only when the view is created, so it keeps the
                // listener from that first load even when later loads pass another one.
                if (null == mInterstitialAdView) {
                    mInterstitialAdView = new InterstitialAd(mActivity);
                    mInterstitialAdView.setAdUnitId(mAdMobInterstitialKey);
                    mInterstitialAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            if (listener != null) {
                                listener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            if (listener != null) {
                                listener.onDismiss();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (listener != null) {
                                listener.onLoadError();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            if (listener != null) {
                                listener.onLoadSuccess();
                            }
                        }
                    });
                }

                mInterstitialAdView.loadAd(adRequest.build());
            }
        };
        mainHandler.post(myRunnable);

    }

    @Override
    public boolean show() {
        // The result depends only on whether an ad view exists, not on whether its load succeeded.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.show();
            return true;
        }
        return false;
    }
}
