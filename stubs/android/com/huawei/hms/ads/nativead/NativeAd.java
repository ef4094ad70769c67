// Stand-in for Huawei Ads Kit (com.huawei.hms.ads.nativead): a loaded native ad, here always the placeholder
// native ad of stubs/android/standin. Only the members the app calls.
package com.huawei.hms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.huawei.hms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import standin.PlaceholderAd;

public final class NativeAd {
    private final AdListener listener;
    private final Image image = new Image(PlaceholderAd.nativeImage());

    NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return PlaceholderAd.NATIVE_HEADLINE;
    }

    public String getCallToAction() {
        return PlaceholderAd.NATIVE_CALL_TO_ACTION;
    }

    public String getPrice() {
        return null;
    }

    public Image getIcon() {
        return image;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public VideoOperator getVideoOperator() {
        return new VideoOperator();
    }

    void performClick() {
        listener.onAdClicked();
        listener.onAdOpened();
    }

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Always null in this stub, while the SDK gives the image's URI.
         */
        public Uri getUri() {
            return null;
        }
    }

    /** The placeholder ad has no video. */
    public static final class VideoOperator {
        public boolean hasVideo() {
            return false;
        }
    }
}
