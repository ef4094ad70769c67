/*
 * Wraps an AdMob AdView as a BannerBase so the banner manager can load and show it through the
 * common banner interface. load picks an ad size from orientation and container width, replaces
 * any earlier AdView, builds a request carrying consent, test-device and keyword settings, and
 * starts loading. The AdListener then reports the outcome to the manager listener held by the base
 * class. destroy clears that listener first, so later AdMob callbacks are dropped, and tears the
 * view down on the main looper.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.test.AdMobTestDevices;
import com.garlano.coreprovider.utils.Utils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class AdMobBanner extends BannerBase {
    /**
     * Ad unit id; a null or empty value makes load report an error without creating a view.
     */
    public String mAdMobBannerKey;
    /**
     * Null until a load gets past its early returns, and null again after destroy.
     */
    public AdView mBannerView;
    public AdRequest.Builder adRequest;

    /**
     * Maps AdMob callbacks onto BannerListener: failure to onLoadError, loaded to onLoadSuccess,
     * opened to onAdClicked; each checks for null because destroy clears the listener while a
     * request may still be pending.
     */
    public AdListener mAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (mManagerListener != null) mManagerListener.onLoadError();
        }

        @Override
        public void onAdLoaded() {
            if (mManagerListener != null) mManagerListener.onLoadSuccess();
        }

        @Override
        public void onAdOpened() {
            if (mManagerListener != null) mManagerListener.onAdClicked();
        }
    };

    public AdMobBanner(String type, Activity activity, AdKeywordsProvider adKeywordsProvider, int width, int height, BannerListener listener, String key) {
        super(type, activity, adKeywordsProvider, width, height, listener);
        mAdMobBannerKey = key;
    }

    @Override
    public View getView() {
        // Null before the first successful setup in load and after destroy, which BannerWrapper
        // treats as a failed load.
        return mBannerView;
    }

    @Override
    public void destroy() {
        // Clearing the listener first keeps a late AdMob callback from reaching the manager.
        super.destroy();

        // AdView is a View, so its teardown is posted to the main looper; the view is released
        // after destroy returns, not during it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBannerView != null) {
                    mBannerView.destroy();
                    mBannerView = null;
                }
            }
        });
    }

    @Override
    public void load(boolean arePersonalizedAdsDisabled) {
        // Without an activity no AdView can be built, and no listener callback is made.
        if (mActivity == null) {
            return;
        }

        Context context = mActivity.getApplicationContext();
        // SMART_BANNER is kept unless the screen is in landscape.
        AdSize size = AdSize.SMART_BANNER;
        if (Utils.isLandscape(context) && Utils.isLandscape(context)) {
            //If the screen is horizontal, show the admob LEADERBOARD (728x90)
            //when it fits, otherwise a regular BANNER (320x50)
            float width = (float) Utils.pxToDp(context, mWidth);
            // mWidth goes through Utils.pxToDp before the comparison; for example, a converted
            // width of 720 is below 728 and picks BANNER, while 728 or more picks LEADERBOARD.
            size = (width < AdSize.LEADERBOARD.getWidth()) ? AdSize.BANNER : AdSize.LEADERBOARD;
        }

        // A missing key is reported as a load error, so BannerWrapper moves on to its next
        // network.
        if (mAdMobBannerKey == null || mAdMobBannerKey.isEmpty()) {
            if(mManagerListener != null)
                mManagerListener.onLoadError();
            return;
        }

        // Destroying the earlier view before replacing it means a repeated load never leaves two
        // AdViews alive.
        if (mBannerView != null) {
            mBannerView.destroy();
            mBannerView = null;
        }
        mBannerView = new AdView(mActivity);
        mBannerView.setAdListener(mAdListener);
        mBannerView.setAdUnitId(mAdMobBannerKey);
        mBannerView.setAdSize(size);
        // A fresh builder on each load keeps extras, test devices and keywords from piling up
        // across loads.
        adRequest = new AdRequest.Builder();

        // The "npa" extra, passed through AdMobAdapter, asks AdMob for non-personalized ads.
        if(arePersonalizedAdsDisabled) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        for (String device : AdMobTestDevices.INSTANCE.getTestDevices()) {
            adRequest.addTestDevice(device);
        }
        // A null keyword list is skipped and the request is sent without keywords.
        List<String> keywords = mAdKeywordsProvider.getAdKeywords();
        if (keywords != null) {
            for (String key : keywords) {
                adRequest.addKeyword(key);
            }
        }
        // The result arrives later, through mAdListener.
        if(mBannerView!=null)
            mBannerView.loadAd(adRequest.build());
    }
}
