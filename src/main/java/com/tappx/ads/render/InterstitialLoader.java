/*
 * Loads a partner interstitial by delegating to a `BannerLoader` obtained from
 * `BannerLoader.Factory`. `loadAd` stores the listener and ad, configures the adapter with the
 * ad's partner and size, and passes it the listener and a tracking `Runnable`. It then calls
 * `reportDeveloperError` right away. Any exception, or a missing class during this sequence, is
 * reported to the listener as `NO_FILL`. `release` detaches the adapter's view and stops the
 * adapter. The nested factory accepts only `PartnerAd` requests.
 */
package com.tappx.ads.render;

import android.content.Context;

import com.tappx.sdk.core.ads.config.settings.AdConfig;
import com.tappx.sdk.core.ads.log.Logger;
import com.tappx.sdk.core.ads.model.AdError2;
import com.tappx.sdk.core.ads.model.AdRequest2;
import com.tappx.sdk.core.ads.model.PartnerAd;
import com.tappx.sdk.core.util.ViewUtils;

public class InterstitialLoader extends AdLoader {
    /**
     * Null until `loadAd` runs, which is why `release` checks it.
     */
    public BannerLoader adapter;
    public PartnerAd ad;
    public Listener callback;

    /**
     * @param config The interstitial configuration.
     */
    public InterstitialLoader(AdConfig config) {
        super(config);
    }

    @Override
    public void load(Context ctx, Listener callback, AdRequest2 ad) {
        // The cast holds for loaders made by `InterstitialLoaderFactory`, whose `isSupported`
        // admits only `PartnerAd`.
        loadAd(ctx, callback, (PartnerAd)ad);
    }

    @Override
    public void release() {
        // Release loader if necessary
        if (adapter != null) {
            ViewUtils.detach(adapter.getView());
            try{
                // Passing a null listener and runnable before `stop` overwrites what the adapter
                // holds; with `NoOpBannerLoader` this clears its stored callback.
                adapter.load(null, null);
                adapter.stop();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadAd(Context context, final Listener callback, final PartnerAd ad) {
        Logger.log("7qjY7245E0dfSy30XptPQ/SJdTfZfiiWf+eZ42wqMQY");
        this.callback = callback;
        this.ad = ad;

        final String patner = ad.getPartner();
        final int width = ad.getWidth();
        final int height = ad.getHeight();

        try {
            adapter = BannerLoader.Factory.create(context);

            adapter.configure(patner, width, height);

            adapter.load(callback, new Runnable() {
                @Override
                public void run(){
                    // `ad` is read when the runnable runs, not when it is created, so the tracking
                    // info comes from the ad the loader holds at that moment.
                    getTracker().track(InterstitialLoader.this.ad.getTrackingInfo());
                }
            });

            // With `NoOpBannerLoader` this sends `DEVELOPER_ERROR` to the listener stored by the
            // preceding `load` call, so `load` must come first.
            adapter.reportDeveloperError();

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            callback.onAdError(AdError2.NO_FILL);
        }

    }

    /**
     * Creates a new loader per request, all sharing the same configuration.
     */
    public static final class InterstitialLoaderFactory implements AdLoader.Factory<PartnerAd> {
        public final AdConfig config;

        public InterstitialLoaderFactory(AdConfig config) {
            this.config = config;
        }

        @Override
        public AdLoader<PartnerAd> create() {
            return new InterstitialLoader(config);
        }

        @Override
        public boolean isSupported(AdRequest2 ad) {
            return ad instanceof PartnerAd;
        }
    }
}
