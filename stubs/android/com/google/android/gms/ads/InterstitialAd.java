// Stand-in for Google Mobile Ads (AdMob, 19.x API): a full-screen interstitial. No ad server is
// reached: a load with an ad unit id reports onAdLoaded (without one, onAdFailedToLoad); show()
// opens the plain full-screen placeholder (stubs/android/standin), and closing it reports
// onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

import standin.PlaceholderAd;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.post(() -> {
            // A missing ad unit id reports a failed load here; AdMob's loadAd throws instead.
            loaded = !PlaceholderAd.isBlank(adUnitId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Like the SDK, showing an ad that has not loaded does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAd.showFullScreen(context, "AdMob interstitial", () -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        if (listener != null) {
            listener.onAdOpened();
        }
    }
}
