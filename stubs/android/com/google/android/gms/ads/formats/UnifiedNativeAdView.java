// Stand-in for Google Mobile Ads (AdMob, 19.x API): the container a native ad is registered with.
// setNativeAd fills the media view with the ad's image and turns a tap on the call-to-action view
// into the ad's click. Only the members the app calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class UnifiedNativeAdView extends FrameLayout {
    private View callToActionView;
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    /**
     * Headline, price and icon views are ignored here; AdMob registers them as ad assets.
     */
    public void setHeadlineView(View view) { }

    public void setPriceView(View view) { }

    public void setIconView(View view) { }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        if (mediaView != null) {
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(ad.getImages().get(0).getDrawable());
            mediaView.removeAllViews();
            mediaView.addView(image, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        if (callToActionView != null) {
            callToActionView.setOnClickListener(v -> ad.performClick());
        }
    }
}
