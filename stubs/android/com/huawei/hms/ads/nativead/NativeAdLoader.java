// Stand-in for Huawei Ads Kit (com.huawei.hms.ads.nativead): the native ad loader. No ad server is reached: a
// load with an ad slot id delivers the placeholder native ad (stubs/android/standin) to the loaded
// listener on the main thread; without one it reports onAdFailed.
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

import standin.PlaceholderAd;

public final class NativeAdLoader {
    private final Builder builder;

    NativeAdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdParam param) {
        PlaceholderAd.post(() -> {
            AdListener listener = builder.adListener != null ? builder.adListener : new AdListener() { };
            if (PlaceholderAd.isBlank(builder.adId) || builder.loadedListener == null) {
                listener.onAdFailed(AdParam.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            builder.loadedListener.onNativeAdLoaded(new NativeAd(listener));
            listener.onAdLoaded();
        });
    }

    public static final class Builder {
        final String adId;
        NativeAd.NativeAdLoadedListener loadedListener;
        AdListener adListener;

        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        /**
         * The options are dropped, unlike the SDK, which applies them to the loaded native ad.
         */
        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
