/*
 * Holds the state every banner network shares: the activity, keyword source, requested width and
 * height, a type name, and the manager listener. Subclasses supply load and getView; destroy here
 * only clears the listener, so subclasses override it and call super to release their own views.
 */
package com.garlano.coreprovider.ads.banners;

import android.app.Activity;
import android.view.View;

import com.garlano.coreprovider.ads.AdKeywordsProvider;

public abstract class BannerBase {

    /**
     * Not final because destroy nulls it, so subclasses null-check it before every callback.
     */
    public BannerListener mManagerListener;
    public final int mWidth;
    /**
     * Returned by getType, which BannerWrapper logs when a banner is shown.
     */
    public final String mType;
    public final Activity mActivity;
    public final int mHeight;
    public final AdKeywordsProvider mAdKeywordsProvider;

    public BannerBase(String type, Activity activity, AdKeywordsProvider adKeywordsProvider, int width, int height, BannerListener listener) {
        mType = type;
        mActivity = activity;
        mWidth = width;
        mHeight = height;
        mManagerListener = listener;
        mAdKeywordsProvider = adKeywordsProvider;
    }

    /**
     * Starts a load whose result must come back through mManagerListener.
     */
    public abstract void load(boolean arePersonalizedAdsDisabled);

    public abstract View getView();

    public void destroy() {
        mManagerListener = null;
    }

    public String getType() {
        return mType;
    }
}
