// Stand-in for Huawei Ads Kit (com.huawei.hms.ads.nativead): the container a native ad is registered with.
// Setting the ad fills the media view with the ad's image and turns a tap on the call-to-action
// view into the ad's click. Only the members the app calls.
package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public final class NativeView extends FrameLayout {
    private View iconView;
    private MediaView mediaView;
    private View titleView;
    private View callToActionView;
    private View priceView;
    private NativeAd nativeAd;

    public NativeView(Context context) {
        super(context);
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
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
