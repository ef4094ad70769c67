// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): a full-screen interstitial. No ad server is reached:
// a load with an ad slot id reports onAdLoaded (without one, onAdFailed); show() opens the plain
// full-screen placeholder (stubs/android/standin), and closing it reports onAdClosed.
package com.huawei.hms.ads;

import android.content.Context;

import com.huawei.hms.ads.reward.OnMetadataChangedListener;

import standin.PlaceholderAd;

public final class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private String adId;
    private OnMetadataChangedListener adMetadataListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public OnMetadataChangedListener getAdMetadataListener() {
        return adMetadataListener;
    }

    public void setAdMetadataListener(OnMetadataChangedListener listener) {
        adMetadataListener = listener;
    }

    /**
     * The request parameters are never read, and only the ad slot id decides the outcome. The SDK
     * sends them with the ad request.
     */
    public void loadAd(AdParam param) {
        PlaceholderAd.post(() -> {
            loaded = !PlaceholderAd.isBlank(adId);
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailed(AdParam.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Like the SDK, showing an ad that has not loaded does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAd.showFullScreen(context, "Huawei interstitial", () -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
