// Stand-in for Google Mobile Ads (AdMob, 19.x API): a loaded native ad, here always the
// placeholder native ad of stubs/android/standin. Only the members the app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

import standin.PlaceholderAd;

public final class UnifiedNativeAd {
    private final AdListener listener;
    private final Image image = new Image(PlaceholderAd.nativeImage());

    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public String getHeadline() {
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

    void performClick() {
        listener.onAdClicked();
        listener.onAdOpened();
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            // Always null here; a served ad's image gives its URI.
            return null;
        }
    }
}
