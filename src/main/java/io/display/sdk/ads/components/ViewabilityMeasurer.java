/*
 * Measures how much of a view is on screen at a fixed interval and uses the result to drive a
 * banner ad's video player. track posts a Runnable on a Handler, and the Runnable re-posts itself
 * after each measurement until the stopped flag is true. Each tick computes the visible share of
 * the view's height as a rounded percentage. Only a change in that percentage reaches the listener
 * step, which must be a BannerViewabilityListener because it is cast. That step marks the ad
 * impressed and resumes playback above 50%, and pauses playback otherwise.
 */
package io.display.sdk.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import io.display.sdk.ads.BannerVideoAd;
import io.display.sdk.ads.BannerViewabilityListener;

public class ViewabilityMeasurer {
    /**
     * Delay in milliseconds before the first measurement and between every later one.
     */
    public long interval;
    /**
     * Checked at the start of each tick; once true, that tick neither measures nor re-posts, which
     * ends the polling loop.
     */
    public boolean stopped;
    public OnViewabilityChangeListener listener;
    /**
     * Last reported visible percentage, rounded to an integer from 0 to 100; a new measurement is
     * acted on only when it differs from this value.
     */
    public int viewablePercent = 0;

    public ViewabilityMeasurer(long interval) {
        this.stopped = false;
        this.listener = null;
        this.interval = interval;
    }


    public void track(final View view) {
        // The no-argument Handler binds to the calling thread's Looper, so track must be called
        // from a thread that has one, normally the UI thread, where the view can also be queried.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!stopped) {
                    // measure viewability

                    Rect r = new Rect();
                    boolean isVisible = view.getGlobalVisibleRect(r);
                    float percent = 0;
                    if(isVisible) {
                        // Only height is compared, so a view 200px tall with 150px on screen gives
                        // 75 regardless of horizontal clipping.
                        percent = ((float)(r.height()) / (float)(view.getHeight())) * 100.0f;
                    }

                    // An off-screen view that is already at 0 is skipped. A view that leaves the
                    // screen from a non-zero value still goes through once, with percent 0, so the
                    // drop is reported.
                    if(isVisible || viewablePercent != 0) {
                        // Rounding sets the change threshold: 49.4 and 49.0 both round to 49 and
                        // cause no new report, while 49.6 rounds to 50 and does.
                        if (Math.round(percent) != viewablePercent) {
                            viewablePercent = Math.round(percent);
                            Log.d("io.display.sdk.ads", String.valueOf(viewablePercent) + "% viewable");
                            if (listener != null) {
                                // the banner's listener plays the video only while more than half of it is visible
                                BannerViewabilityListener bannerListener = (BannerViewabilityListener) listener;
                                // Strictly greater than 50, so exactly 50% counts as not viewable
                                // and pauses playback.
                                boolean isViewable = viewablePercent > 50;
                                VideoPlayer player = bannerListener.this$0.player;
                                // Players without the "viewabilityChange" feature are always
                                // marked viewable, whatever was measured.
                                if (player.isFeatureSet("viewabilityChange")) {
                                    player.viewable = isViewable;
                                } else {
                                    player.viewable = true;
                                }
                                if (isViewable) {
                                    BannerVideoAd ad = bannerListener.this$0;
                                    // The impressed flag keeps the impression to the first time
                                    // the ad crosses 50%, even if it later scrolls out and back.
                                    if (!ad.impressed) {
                                        ad.markImpressed();
                                    }
                                    if (!bannerListener.this$0.player.isPlaying()) {
                                        bannerListener.this$0.player.resume();
                                    }
                                } else if (bannerListener.this$0.player.isPlaying()) {
                                    bannerListener.this$0.player.pause();
                                }
                            }
                        }
                    }
                    // call metronome
                    handler.postDelayed(this, interval);
                }
            }
        }, interval);

    }

    /**
     * Interface definition of viewability change event.
     */
    public static abstract class OnViewabilityChangeListener {

    }

}
