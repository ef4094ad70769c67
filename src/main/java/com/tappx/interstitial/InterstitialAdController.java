/*
 * Drives one interstitial ad through loading, expiry and display. Load requests go through the
 * base controller into an AdLoader, and the loader's listener stores the loaded ad, arms an expiry
 * timer and notifies the app listener. When that timer fires, the controller sets
 * ignoreLoadCallback and calls the base cancelLoad, so the next load result is dropped. If ready
 * was set before a load completes, the ad is shown at once, after any consent flow the privacy
 * manager runs when automatic disclaimers are on. At most one ad is held in currentAd; it is
 * destroyed before being replaced and the reference is dropped once shown.
 */
package com.tappx.interstitial;

import android.content.Context;

import com.tappx.ads.core.internal.ComponentProvider;
import com.tappx.ads.core.internal.model.AdError2;
import com.tappx.ads.core.internal.model.AdFormat;
import com.tappx.ads.core.internal.model.AdLoadRequest;
import com.tappx.ads.core.internal.model.AdRequest2;
import com.tappx.privacy.PrivacyConsentManager;
import com.tappx.ads.render.Ad2;
import com.tappx.ads.core.internal.render.AdLoader;
import com.tappx.ads.core.internal.timer.Timer;
import com.tappx.ads.core.internal.tracking.Tracker;
import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxInterstitial;
import com.tappx.sdk.android.TappxInterstitialListener;

public class InterstitialAdController extends BaseAdController {
    /**
     * Fires when the loaded ad's expiry time passes (armed in startTimer); it cancels the timer,
     * sets the flag that swallows the next load callback and asks the base class to cancel
     * loading.
     */
    public final Timer.Listener timeoutListener = new Timer.Listener() {
        @Override
        public void onTimeout() {
            prepareLoad();
        }
    };
    public AdLoader.Listener adListener = new AdLoader.Listener() {
        @Override
        public void onLoaded(AdRequest2 adRequest, Ad2 ad) {
            // A callback that arrives after onDestroy must not store an ad or reach the listener.
            if (destroyed) {
                return;
            }

            adResponse = adRequest;
            // Any earlier ad is destroyed before the new one replaces it, so only one Ad2 is held
            // at a time.
            destroyCurrentAd();
            currentAd = ad;

            startTimer(adRequest);
            // Read before notifyLoaded because notifyLoaded clears ignoreLoadCallback; when the
            // flag is set, both the loaded callback and the automatic show are skipped.
            boolean shouldShow = ready && !ignoreLoadCallback;
            notifyLoaded();

            if (shouldShow) {
                showAfterPrivacy();
            }
        }

        @Override
        public void onError(AdError2 error) {
            if (destroyed) {
                return;
            }
            // Loader errors go through notifyLoadFailed, so a pending ignoreLoadCallback consumes
            // this error instead of the listener.
            TappxAdError adError = toTappxError(error);
            notifyLoadFailed(adError);
        }

        @Override
        public void onClicked(AdRequest2 request) {
            if (listener != null) {
                listener.onInterstitialClicked(interstitial);
            }
        }

        @Override
        public void onDismissed(AdRequest2 request) {
            if (listener != null) {
                listener.onInterstitialDismissed(interstitial);
            }
        }
    };

    /**
     * When true, a freshly loaded ad is shown right away; it is set through setReady.
     */
    public boolean ready;

    public final TappxInterstitial interstitial;
    public TappxInterstitialListener listener;
    public final AdLoader loader;
    public final Timer timer;

    public Ad2 currentAd;

    /**
     * One-shot flag set by a timeout: the next load success or failure is dropped, which clears
     * it, and load and onHide also clear it.
     */
    public boolean ignoreLoadCallback;
    /**
     * Request of the most recently loaded ad; cleared in onDestroy.
     */
    public AdRequest2 adResponse;



    public InterstitialAdController(TappxInterstitial interstitial, Context context){
        super(context, AdFormat.INTERSTITIAL);
        this.interstitial = interstitial;

        ComponentProvider provider = ComponentProvider.getInstance(context);
        loader = provider.getAdLoader();
        loader.setListener(adListener);

        timer = provider.getTimer();
        timer.setListener(timeoutListener);
    }



    public InterstitialAdController(TappxInterstitial interstitial, Context context, PrivacyConsentManager manager, Tracker reporter) {
        super(context, AdFormat.INTERSTITIAL, manager, reporter);
        this.interstitial = interstitial;

        ComponentProvider provider = ComponentProvider.getInstance(context);
        loader = provider.getAdLoader();
        loader.setListener(adListener);

        timer = provider.getTimer();
        timer.setListener(timeoutListener);
    }

    @Override
    public void load(AdRequest request) {
        // A new load discards any held ad and re-enables callbacks, so the new result reaches the
        // listener.
        destroyCurrentAd();
        ignoreLoadCallback = false;
        super.load(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        loader.resume();
    }

    @Override
    public void onHide() {
        this.ignoreLoadCallback = false;
        super.onHide();
    }

    /**
     * Errors reported by the base class are dropped once while ignoreLoadCallback is set, the same
     * way notifyLoadFailed handles loader errors.
     */
    @Override
    public void onLoadError(TappxAdError error) {
        if (ignoreLoadCallback) {
            ignoreLoadCallback = false;
            return;
        }

        if (listener != null) {
            listener.onInterstitialLoadFailed(interstitial, error);
        }
    }

    @Override
    public void sendRequest(AdLoadRequest request) {
        loader.load(createRequest(), request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listener is cleared first, so nothing in the teardown below can reach the app.
        setListener((TappxInterstitialListener) null);
        adResponse = null;
        destroyCurrentAd();
        loader.stop();
        timer.cancel();
    }

    public void setListener(TappxInterstitialListener listener){
        this.listener = listener;
    }

    public boolean hasAd() {
        return currentAd != null;
    }

    /**
     * Arms the timer with the time left until the request's expiry. For example, an expiry 30000
     * ms ahead gives a 30000 ms timeout, while an expiry already passed gives timeoutMillis <= 0
     * and cancels the timer, so no timeout fires for this ad.
     */
    private void startTimer(AdRequest2 request) {
        long timeoutMillis = request.getExpiry() - System.currentTimeMillis();
        boolean valid = timeoutMillis > 0;
        if (valid) {
            timer.setTimeout(timeoutMillis);
            timer.start();
        } else {
            timer.cancel();
        }
    }

    public void showAfterPrivacy() {
        // With automatic disclaimers on, the consent flow is started first and showAd goes through
        // the shared ready queue. It runs once that flow releases the queue, or immediately if
        // nothing holds it.
        if (privacyManager.isAutoDisclaimer()) {

            privacyManager.ensureConsent(interstitial.getContext(), null);

            Runnable onPrivacyInitFinished = new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            };

            privacyManager.runWhenReady(onPrivacyInitFinished);

        } else {
            showAd();
        }

    }

    /**
     * Shows the held ad once. It cancels the expiry timer, reports onInterstitialShown before
     * calling show, then drops the reference so a second call does nothing.
     */
    private void showAd() {
        if (!hasAd()) {
            return;
        }

        timer.cancel();

        if (currentAd == null) {
            return;
        }

        if (listener != null) {
            listener.onInterstitialShown(interstitial);
        }

        currentAd.show();
        currentAd = null;
    }

    private void notifyLoaded() {
        if (ignoreLoadCallback) {
            ignoreLoadCallback = false;
            return;
        }

        if (listener != null) {
            listener.onInterstitialLoaded(interstitial);
        }
    }

    private void notifyLoadFailed(TappxAdError error) {
        if (ignoreLoadCallback) {
            ignoreLoadCallback = false;
            return;
        }

        if (listener != null) {
            listener.onInterstitialLoadFailed(interstitial, error);
        }
    }

    private void destroyCurrentAd() {
        if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
        }
    }

    private void prepareLoad() {
        timer.cancel();
        skipNextLoad();
    }

    private void skipNextLoad() {
        ignoreLoadCallback = true;
        cancelLoad();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
