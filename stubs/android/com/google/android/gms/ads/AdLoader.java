// Stand-in for Google Mobile Ads (AdMob, 19.x API): the native ad loader. No ad server is reached:
// a load with an ad unit id delivers the placeholder native ad (stubs/android/standin) to the
// unified-native listener on the main thread; without one it reports onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import standin.PlaceholderAd;

public final class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and no server is asked. Any non-blank ad unit id gets the
        // placeholder, unlike AdMob.
        PlaceholderAd.post(() -> {
            AdListener listener = builder.adListener != null ? builder.adListener : new AdListener() { };
            if (PlaceholderAd.isBlank(builder.adUnitId) || builder.nativeListener == null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(listener));
            listener.onAdLoaded();
        });
    }

    public static final class Builder {
        final String adUnitId;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
