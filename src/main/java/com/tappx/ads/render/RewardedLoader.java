/*
 * Loads a partner rewarded ad by delegating to a `RewardedLoaderContract` from
 * `RewardedLoaderContract.Factory`. `load` configures the contract with the partner and starts it
 * with the listener, this loader and a tracking `Runnable`. It then calls `fail` immediately. A
 * thrown exception or missing class during this sequence becomes `NO_FILL`. Both `release` and
 * `stop` stop the contract and swallow its exceptions. `getTimeout` prefers the ad's own timeout.
 */
package com.tappx.ads.render;

import android.content.Context;

import com.tappx.sdk.core.ads.config.settings.AdConfig;
import com.tappx.sdk.core.ads.log.Logger;
import com.tappx.sdk.core.ads.model.AdError2;
import com.tappx.sdk.core.ads.model.AdRequest2;
import com.tappx.sdk.core.ads.model.PartnerAd;

public class RewardedLoader extends Ad2<PartnerAd> {
    /**
     * Null until `load` creates it, hence the checks in `release` and `stop`.
     */
    public RewardedLoaderContract loader;
    public PartnerAd ad;
    public RewardedListener callback;

    /**
     * @param config The rewarded configuration.
     */
    public RewardedLoader(AdConfig config) {
        super(config);
    }

    /**
     * Release calls stop() on the contract; any exception is printed and ignored.
     */
    @Override
    public void release() {
        // Release loader if necessary
        if (loader != null) {
            try{
                loader.stop();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void load(Context context, final RewardedListener callback, final PartnerAd ad) {
        this.callback = callback;
        final String partner = ad.getPartner();
        this.ad = ad;
        try {
            Logger.log("EecDzDUbtS5qsctGaW8eDzBBqoEJJw2EaiO9g7mmMkc");
            loader = RewardedLoaderContract.Factory.create(context);
            loader.configure(partner);
            loader.start(callback, this, new Runnable() {
                @Override
                public void run(){
                    // `ad` is read at run time, so the tracking info comes from whichever ad this
                    // loader holds when the runnable fires.
                    getTracker().track(RewardedLoader.this.ad.getTrackingInfo());
                }
            });
            // With `NoOpRewardedLoader`, `fail` sends `DEVELOPER_ERROR` to the listener stored by
            // `start`, so the order of the two calls matters.
            loader.fail();

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            callback.onAdError(AdError2.NO_FILL);
        }

    }

    @Override
    public void stop() {
        // Release loader if necessary
        if (loader != null) {
            try{
                loader.stop();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getTimeout(PartnerAd ad) {
        long ret = ad.getTimeout();
        // Only a positive value overrides the default: a timeout of 5000 is returned as-is, while
        // 0 or -1 falls through to the configured default.
        if(ret > 0) {
            return ret;
        }
        return super.getTimeout(ad);
    }

    /**
     * Admits only `PartnerAd` requests and builds a fresh loader for each one with the shared
     * configuration.
     */
    public static class RewardedLoaderFactory implements Ad2.RewardedBaseFactory<PartnerAd> {
        public final AdConfig config;

        public RewardedLoaderFactory(AdConfig config) {
            this.config = config;
        }

        @Override
        public Ad2<PartnerAd> create() {
            return new RewardedLoader(config);
        }

        @Override
        public boolean isSupported(AdRequest2 ad) {
            return ad instanceof PartnerAd;
        }
    }
}
