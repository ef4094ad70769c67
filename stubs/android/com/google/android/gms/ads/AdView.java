// Stand-in for Google Mobile Ads (AdMob, 19.x API): a banner view. No ad server is reached: a load
// with an ad unit id shows the plain placeholder ad (stubs/android/standin) and reports
// onAdLoaded; a load without one reports onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.PlaceholderAd;

public class AdView extends FrameLayout {
    private AdListener listener;
    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAd.post(() -> {
            // Without a listener nothing is shown here; AdMob loads and shows the banner
            // regardless.
            if (destroyed || listener == null) {
                return;
            }
            if (PlaceholderAd.isBlank(adUnitId) || adSize == null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), "AdMob banner " + adSize
                    + (request.isNonPersonalized() ? " (non-personalised)" : "")),
                    new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            getChildAt(0).setOnClickListener(v -> {
                listener.onAdClicked();
                listener.onAdOpened();
            });
            listener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
