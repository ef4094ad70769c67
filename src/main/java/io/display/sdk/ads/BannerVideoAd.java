/*
 * Plays a VAST video inside a banner view. preload parses the media file, downloads its URL with
 * FileLoader and reports the outcome to preloadListeners. render builds the player components,
 * starts a ViewabilityMeasurer on the player view and shows the player's loader until a second
 * FileLoader run on the same URL succeeds. When the video completes, close collapses the view to
 * zero height over 400 ms and stops the player.
 */
package io.display.sdk.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import io.display.sdk.AdProvider;
import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.components.ViewabilityMeasurer;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdLoadListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Banner ad that plays a VAST video.
 *
 * @see AdUnit
 * @see VastAd
 */
public class BannerVideoAd extends VastAd implements BannerAdInterface {

    public ViewabilityMeasurer viewabilityMeasurer;

    public BannerVideoAd(String id, JSONObject data, JSONObject offering) {
        super(id, data, offering);
    }

    /**
     * Set the binded component features for the player managed by VastAd
     */
    @Override
    public void setVideoFeatures() {
        // These flags go into the player's feature map. The completion listener added below calls
        // close, so the banner collapses when the video ends.
        player.features.put("defaultMute", true);
        player.features.put("soundControl", true);
        player.features.put("showTimer", true);
        player.features.put("continuous", true);
        player.features.put("adLabel", true);
        player.features.put("viewabilityChange", true);

        this.player.completionListeners.add(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                // smooth shrink..
                close();
            }
        });
    }

    @Override
    public void close() {
        // super.close runs first, so the event listener, OM teardown and placement cleanup happen
        // even if the animation is skipped or throws.
        super.close();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // collapse animation
                final View view = this.getView();

                final int height = view.getLayoutParams().height;
                // A zero height means the view is already collapsed, and returning here also
                // avoids dividing by height in the update listener. This path skips player.stop().
                if (height == 0) {
                    return;
                }
                ValueAnimator animator = ValueAnimator.ofInt(height, 0);

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getView().getLayoutParams();
                animator.setDuration(400)
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Height follows the animated value from the original height down
                                // to 0.
                                layoutParams.height = (int) animation.getAnimatedValue();
                                layoutParams.topMargin = ((int) animation.getAnimatedValue()) / height * layoutParams.topMargin;
                                layoutParams.bottomMargin = ((int) animation.getAnimatedValue()) / height * layoutParams.bottomMargin;
                                view.requestLayout();
                            }
                        });

                animator.start();

                // Viewability tracking stops once the collapse starts; this happens only on
                // Honeycomb and later, because it sits inside the version check.
                this.viewabilityMeasurer.stopped = true;

            }
            // Runs on every path except the zero-height return. An AdViewException from getView or
            // stop is logged.
            this.player.stop();
        } catch (AdViewException ex) {
            Log.e("io.display.sdk.ads", "Player is not defined.");
        }
    }

    @Override
    public void preload() {
        try {
            this.parseMediaFile();
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }

        // parseMediaFile failures are only printed; a missing videoData is what signals the error
        // to every preload listener.
        if (this.videoData == null) {
            for (OnPreloadListener preloadListener: this.preloadListeners) {
                preloadListener.onError();
            }
            return;
        }

        this.url = this.videoData.optString("url");

        FileLoader loader = new FileLoader(this.url);

        // On success, each listener's AdProvider load listener receives that provider's
        // currentUnit; on failure, each listener's onError is called.
        loader.listener = new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {

                for (OnPreloadListener preloadListener : BannerVideoAd.this.preloadListeners) {
                    AdProvider adProvider = preloadListener.adProvider;

                    AdLoadListener adLoadListener = adProvider.loadListener;

                    if (adLoadListener != null) {
                        adLoadListener.onLoaded(adProvider.currentUnit);
                    }
                }
            }

            @Override
            public void onLoadError() {

                for (OnPreloadListener preloadListener : BannerVideoAd.this.preloadListeners) {
                    preloadListener.onError();
                }
            }
        };

        loader.exec();
    }

    @Override
    public void render(Context context) throws DioSdkInternalException {
        // Stored weakly; getPxToDp and redirect read it later.
        this.context = new WeakReference<>(context);

        this.renderAdComponents();

        // Set right after the components are built, so BannerAdContainer will not render this unit
        // again.
        this.beenRendered = true;

        viewabilityMeasurer = new ViewabilityMeasurer(50);
        viewabilityMeasurer.listener = new ViewabilityMeasurer.OnViewabilityChangeListener() {};
        viewabilityMeasurer.track(this.player.view);

        // Loads the URL that preload set. The player's loader stays visible until this load
        // succeeds, and stays visible on error because onLoadError is empty.
        final FileLoader loader = new FileLoader(this.url);

        loader.setListener(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {

                BannerVideoAd.this.player.hideLoader();

            }

            @Override
            public void onLoadError() {}
        });

        this.player.showLoader();

        loader.exec();

    }

}
