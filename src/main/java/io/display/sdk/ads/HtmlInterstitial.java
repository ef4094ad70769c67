/*
 * Shows an HTML ad in a translucent interstitial activity, using the web view and container
 * inherited from HtmlAd. createAdView configures the web view, attaches it to a container when the
 * ad is loaded, scales it to the device height, and throws if no container view results. render
 * then sets that container view as the activity's content and may schedule a blank-screen check.
 * Pause and resume cancel and rebuild the container's countdown timer.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import io.display.sdk.Controller;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.ads.components.Container;
import io.display.sdk.ads.supers.HtmlAd;
import io.display.sdk.ads.supers.HtmlAdUrlClickListener;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.json.JSONObject;

public class HtmlInterstitial extends HtmlAd implements InterstitialAdInterface {
    /**
     * Initiates this helper class to display the html content on an interstitial activity.
     */
    public HtmlInterstitial(String placementId, JSONObject data, JSONObject config) {
        super(placementId, data, config);
    }

    @Override
    public String getActivityType() {
        return "translucent";
    }

    @Override
    public void activityPaused() {
        // Only the countdown is stopped on pause; the content view stays in place.
        if(this.container !=null && this.container.countDownTimer!=null){
            this.container.countDownTimer.cancel();
        }
    }

    @Override
    public void activityResumed() {
        if(this.container !=null){
            // Resume builds a new timer from countdownSeconds instead of restarting the cancelled
            // one, e.g. 5 seconds becomes 5000 ms; start relies on createCountDownTimer having set
            // countDownTimer.
            this.container.createCountDownTimer(this.container.countdownSeconds*1000);
            this.container.countDownTimer.start();
        }
    }

    /**
     * Sets up the web view that wraps the html and places it in the container.
     */
    @Override
    public void createAdView(Context context) throws AdViewException {
        this.context = new WeakReference<Context>(context);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setExternalUrlClickListener(new HtmlAdUrlClickListener(this));

        // A container is built or reused only for a loaded ad; otherwise container may stay null
        // and the check below fails.
        if (loaded) {
            if (container == null) {
                container = new Container(this.context.get());
                attachWebViewToContainer();
                setUpInterstitialLayout();
            } else {
                if (container.contentView == null) {
                    // the web view is not in this container, so it is attached again
                    attachWebViewToContainer();
                }
                setUpInterstitialLayout();
            }
        }

        // scale the web view to the device height
        int screenH = Controller.getInstance().deviceDescriptor.getPxHeight();
        // Scale is the screen-to-ad height ratio as a percentage, e.g. 1920 px over 480 gives 4.0,
        // then 400; a zero ad height gives infinity, which becomes -1 after rounding and narrowing
        // and is skipped by the guard.
        Double scale = screenH/new Double(getHeight());
        scale *= 100;
        int scaleInt = (int) Math.round(scale);
        if (scaleInt >= 0) {
            webView.setInitialScale(scaleInt);
        }

        // When the ad is not loaded, container can still be null here, which is reported as a
        // failure too.
        if (this.container == null || this.container.view == null || webView == null) {
            Controller.getInstance().logMessage(
                    "Mraid html ad failed to show " + this.placementId, 1, "io.display.sdk.ads");
            if (this.eventListener != null) {
                this.eventListener.onFailedToShow(this);
            }
            throw new AdViewException();
        }

    }

    @Override
    public void detachActivityRefs() {
        // Teardown runs only after the ad has been opened; clearing container makes the next
        // createAdView build a new one.
        if (openTime > 0) {
            if (webView != null) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
            if (container != null && container.contentView!=null) {
                container.removeReferences();
            }
            this.container = null;
        }
        super.detachActivityRefs();
    }

    /**
     * It initiates {@link #activity} with the container's resources and sets up the activity.
     * @param context
     * @throws DioSdkInternalException
     */
    @Override
    public void render(Context context) throws DioSdkInternalException {
        activity = (DioGenericActivity) context;
        this.context = new WeakReference<Context>(context);

        // An unloaded ad logs why (no fill after fallback, or not ready yet) and closes the
        // activity without showing anything.
        if (!loaded) {
            if (fallbackTriggered) {
                Controller.getInstance().logMessage("Mraid html ad has no fill in placement " +
                        this.placementId, 1, "io.display.sdk.ads");
            } else {
                Controller.getInstance().logMessage("Mraid html ad is not yet ready in placement " +
                        this.placementId, 1, "io.display.sdk.ads");
            }
            activity.finish();
            return;
        }

        activity.setContentView(this.container.view);
        activity.setOnOrientationChangeListener(new DioGenericActivity.OnOrientationChangeListener() {
            @Override
            public void onOrientationChanged(int configuration, String screenOrientationCode) {
            }
        });

        activity.setBackEnabled(false);
        // The check is optional ad data; delay defaults to 0 ms and sampleCount to 1000, and the
        // task runs on the looper of the calling thread.
        JSONObject blankScreenCheck = this.data.optJSONObject("blankScreenCheck");
        if (blankScreenCheck != null) {
            int delay = blankScreenCheck.optInt("delay", 0);
            int sampleCount = blankScreenCheck.optInt("sampleCount", 1000);

            Handler handler = new Handler();
            handler.postDelayed(new BlankScreenCheckTask(this, sampleCount), delay);
        }
    }



    public void useCustomClose(boolean value) {
    }

    @Override
    public void closeAd() {
        super.closeAd();
    }


    /**
     * Samples sampleCount pixels of the view's drawing cache at pseudo-random positions and
     * returns false at the first pixel that is not opaque black. It returns true if every sample
     * is black, including when sampleCount is 0, and the cache is turned off on both exits.
     */
    public final boolean isBlankView(View view, int sampleCount) {
        view.setDrawingCacheEnabled(true);
        Bitmap bim = view.getDrawingCache();
        int width = bim.getWidth();
        int height = bim.getHeight();

        //generate a seeded pseudo-random generator
        Random rn = new Random(12345678);
        // The fixed seed plus this discarded first draw make every call test the same pixel
        // positions.
        rn.nextInt();

        for (int i = 0; i < sampleCount; i++) {
            int blackColor = Color.BLACK;
            //pick a random pixel
            int pX = rn.nextInt(width);
            int pY = rn.nextInt(height);

            // get the color of the pixel
            int pixel = bim.getPixel(pX, pY);
            if (pixel != blackColor) {
                view.setDrawingCacheEnabled(false);
                return false;
            }
        }
        view.setDrawingCacheEnabled(false);
        return true;
    }
}
