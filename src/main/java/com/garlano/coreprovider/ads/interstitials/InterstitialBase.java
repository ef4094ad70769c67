/*
 * Base for one ad network's interstitial: it keeps the activity, keyword provider and type string
 * given at construction, plus a mutable Origin, while subclasses supply destroy, load and show.
 */
package com.garlano.coreprovider.ads.interstitials;

import android.app.Activity;

import com.garlano.coreprovider.ads.AdKeywordsProvider;

public abstract class InterstitialBase {
    public final Activity mActivity;
    public final AdKeywordsProvider mAdKeywordsProvider;
    public final String mType;
    /**
     * Records why the ad is shown; the wrapper sets it just before show and reads it on dismiss.
     */
    public Origin mOrigin = Origin.None;

    public InterstitialBase(String type, Activity activity, AdKeywordsProvider provider) {
        this.mType = type;
        this.mActivity = activity;
        this.mAdKeywordsProvider = provider;
    }

    public Origin getOrigin() {
        return mOrigin;
    }

    public String getType() {
        return mType;
    }

    public void setOrigin(Origin origin) {
        this.mOrigin = origin;
    }

    public enum Origin {
        None,
        Zapping,
        Timer
    }

    public abstract void destroy();

    public abstract void load(boolean npaEnabled, InterstitialListener listener);

    public abstract boolean show();
}
