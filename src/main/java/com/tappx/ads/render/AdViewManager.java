/*
 * Picks a loader for each ad request and keeps track of two loader/callback pairs: the active
 * pair, which is still loading, and the pending pair, whose view has been handed to the listener.
 * `load` asks each factory in order and starts the first loader that accepts the request, giving
 * it a fresh `ViewCallback`. Each callback compares itself with these fields so that events from a
 * superseded loader are dropped. When the active loader delivers a view, the previous pending view
 * is detached and its loader destroyed, and the new pair becomes pending. `stop` disposes only of
 * the active pair; `release` disposes only of the pending pair.
 */
package com.tappx.ads.render;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tappx.sdk.core.ads.model.AdError2;
import com.tappx.sdk.core.ads.model.AdRequest2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Control all the ad logic.
 */
public class AdViewManager extends BaseAdView implements AdViewController {

    /**
     * Order matters: the first factory whose `isSupported` accepts the request wins, and later
     * ones are not consulted.
     */
    public final List<AdLoader.Factory> factories;

    /**
     * Set by `load` and cleared by `stop` or when this loader delivers its view; only this
     * callback may report a view or an error.
     */
    public ViewCallback activeCallback;
    public AdLoader activeLoader;

    /**
     * The pair whose view is currently shown; replaced in `onViewReady` and only this callback
     * forwards loaded, clicked and closed events.
     */
    public ViewCallback pendingCallback;
    public AdLoader pendingLoader;
    public ViewListener listener;

    /**
     * @param factories The factories to create the ad content load logic.
     */
    public AdViewManager(List<AdLoader.Factory> factories) {
        this.factories = factories;
    }

    @Override
    public void release() {
        // `pendingCallback` is non-null whenever `pendingLoader` is, because both are assigned
        // together in `onViewReady`; the view is held weakly, so it may already have been
        // collected.
        if (pendingLoader != null) {
            View adView = pendingCallback.viewRef != null ? pendingCallback.viewRef.get() : null;
            if (adView != null) {
                removeFromParent(adView);
            }
            // The view is removed from its parent first, so the destroyed loader's view does not
            // stay in the layout.
            pendingLoader.destroy();
            pendingLoader = null;
            pendingCallback = null;
        }
    }

    @Override
    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean load(Context context, AdRequest2 ad) {
        // If no factory accepts the request, `load` returns false and the active fields keep their
        // previous values.
        for (AdLoader.Factory factory : factories) {
            if (factory.isSupported(ad)) {
                AdLoader loader = factory.create();
                // The active fields are replaced before `start`, so a callback fired synchronously
                // during `start` already passes the identity check, while callbacks from any
                // earlier loader fail it.
                activeLoader = loader;
                ViewCallback callback = createCallback(loader);
                activeCallback = callback;
                loader.start(context, callback, ad);

                return true;
            }
        }

        return false;
    }

    @Override
    public void notifyError(AdError2 error) {
        // The listener is read once into a local, so a concurrent `setListener(null)` cannot cause
        // a null dereference between the check and the call.
        ViewListener local = listener;
        if (local != null) {
            local.onError(error);
        }
    }

    @Override
    public void stop() {
        if (activeLoader != null) {
            activeLoader.destroy();
            activeLoader = null;
            activeCallback = null;
        }
    }

    private void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        // Views with no parent, or with a parent that is not a `ViewGroup`, are left as they are.
        if(parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
        }
    }

    private ViewCallback createCallback(AdLoader loader) {
        return new ViewCallback(loader);
    }

    /**
     * One instance per loader; it finds out whether its loader is active, pending or superseded by
     * identity comparison with the manager's fields.
     */
    public final class ViewCallback implements AdLoader.Listener {
        public final AdLoader loader;
        public WeakReference<View> viewRef;

        public ViewCallback(AdLoader loader) {
            this.loader = loader;
        }

        @Override
        public void onViewReady(View adView) {
            // Only the loader that is currently loading may deliver a view
            if (this != activeCallback) {
                return;
            }

            // The order matters: the active pair is cleared first, then `release` disposes of the
            // old pending pair, and only then does this callback become pending. If the assignment
            // came before `release`, `release` would destroy this very loader and detach its view.
            onViewLoaded();
            activeLoader = null;
            activeCallback = null;
            release();

            viewRef = new WeakReference<View>(adView);
            pendingCallback = this;
            pendingLoader = loader;

            // The listener is called without a null check, so `setListener` must have been called
            // before a view arrives.
            listener.onViewReady(currentAd(), adView);
        }

        @Override
        public void onAdLoaded() {
            // Only the pending callback forwards this event, so a loaded event reaches the
            // listener only after the view has been delivered.
            if (stale()) {
                return;
            }

            listener.onAdLoaded(currentAd());
        }

        @Override
        public void onAdError(AdError2 error) {
            // Errors count only while this loader is active; once its view is delivered or it has
            // been replaced, its errors are ignored.
            if (this != activeCallback) {
                return;
            }

            onLoadFailed();
        }

        @Override
        public void onAdClicked() {
            if (stale()) {
                return;
            }

            listener.onAdClicked(currentAd());
        }

        @Override
        public void onAdClosed() {
            if (stale()) {
                return;
            }

            listener.onAdClosed(currentAd());
        }

        @Override
        public void onAdExpired() {
            if (stale()) {
                return;
            }
        }

        public AdRequest2 currentAd() {
            return loader.getAd();
        }

        /**
         * True for a callback that is still loading as well as for one that has been replaced;
         * only the pending callback is not stale.
         */
        public final boolean stale() {
            return this != pendingCallback;
        }
    }
}
