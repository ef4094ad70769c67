// Stand-in for Huawei Ads Kit (com.huawei.hms.ads): a banner view. No ad server is reached: a load with an
// ad slot id shows the plain placeholder ad (stubs/android/standin) and reports onAdLoaded; a load
// without one reports onAdFailed.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

import standin.PlaceholderAd;

public class BannerView extends FrameLayout {
    private AdListener adListener;
    private String adId;
    private BannerAdSize bannerAdSize;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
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

    public BannerAdSize getBannerAdSize() {
        return bannerAdSize;
    }

    public void setBannerAdSize(BannerAdSize bannerAdSize) {
        this.bannerAdSize = bannerAdSize;
    }

    /**
     * The request parameters are ignored in this stub, unlike the SDK, which sends them with the
     * banner request.
     */
    public void loadAd(AdParam param) {
        PlaceholderAd.post(() -> {
            if (destroyed || adListener == null) {
                return;
            }
            if (PlaceholderAd.isBlank(adId) || bannerAdSize == null) {
                adListener.onAdFailed(AdParam.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(PlaceholderAd.view(getContext(), "Huawei banner " + bannerAdSize.getWidth() + "x" + bannerAdSize.getHeight()),
                    new LayoutParams(bannerAdSize.getWidth() < 0 ? LayoutParams.MATCH_PARENT : Math.round(bannerAdSize.getWidth() * density),
                            Math.round(bannerAdSize.getHeight() * density)));
            getChildAt(0).setOnClickListener(v -> adListener.onAdClicked());
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
