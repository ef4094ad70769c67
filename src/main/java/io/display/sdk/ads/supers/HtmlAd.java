/*
 * Runs an HTML ad inside a WebView and connects it to the page's MRAID controller. preload must
 * run first: it creates the Container, wraps a CustomWebView in a FrameLayout, sets default
 * orientation config, loads the markup and creates closeAdRunnable. setupAdView then builds the
 * interstitial layout and close button, turns on JavaScript, and sends the viewableChange,
 * stateChange and ready events. It also schedules the auto-close. The getters report sizes and
 * positions to the page as JSON strings in dp, and events reach the page through
 * evaluateJavascript. closeAd cancels any pending timers before it finishes the activity.
 */
package io.display.sdk.ads.supers;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.display.sdk.Controller;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.HtmlInterstitial;
import io.display.sdk.ads.InterstitialCloseListener;
import io.display.sdk.ads.InterstitialSkipListener;
import io.display.sdk.ads.InterstitialCompletionListener;
import io.display.sdk.ads.components.Container;
import io.display.sdk.ads.components.Container$1;
import io.display.sdk.ads.components.Container$2;
import io.display.sdk.ads.components.Container$5;
import io.display.sdk.ads.components.CustomWebView;
import io.display.sdk.ads.components.MraidAdController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MRAID implementation and fully HTML-based ad unit
 */
public abstract class HtmlAd extends AdUnit implements MraidAdController.MraidAd {

    /**
     * Created fresh by every preload; holds the content view, the root layout and the close button
     * views that setupAdView arranges.
     */
    public Container container;
    /**
     * Holds the orientation properties the page last set. preload initialises it to
     * allowOrientationChange true and forceOrientation "none", and setOrientationProperties
     * overwrites these values.
     */
    public JSONObject config;
    public CustomWebView webView;
    public boolean fallbackTriggered;
    public boolean isViewable;
    /**
     * MRAID container state. preload sets "loading" directly, without an event; later changes go
     * through setContainerState, which also tells the page.
     */
    public String containerState;
    /**
     * Set to true when setupAdView has to reload the page after turning on JavaScript.
     */
    public boolean isReloading;
    public boolean mraidEnvCreated;
    /**
     * Kept as a field so the same instance that is posted for auto-close can later be removed.
     * closeAd sets it to null after removing it.
     */
    public CloseAdRunnable closeAdRunnable;

    public HtmlAd(String placementId, JSONObject data, JSONObject response) {
        super(placementId, data, response);
    }

    /**
     * Reuses the WebView's current parent if it has one; the cast assumes that parent is a
     * FrameLayout. Otherwise it wraps the WebView in a new FrameLayout sized to the data's "w"
     * value and getHeight(), the same sizing that preload uses.
     */
    public final void attachWebViewToContainer() {
        if (this.webView.getParent() == null) {
            FrameLayout wrapper = new FrameLayout(context.get().getApplicationContext());
            wrapper.addView(this.webView);
            wrapper.setLayoutParams(new FrameLayout.LayoutParams(
                    this.data.optInt("w"),
                    this.getHeight()
            ));
            this.container.contentView = wrapper;
        } else {
            this.container.contentView = (FrameLayout)this.webView.getParent();
        }
    }

    // configures the interstitial container, lays out the close button and starts the MRAID environment
    public final void setupAdView() {
        // The cast means setupAdView only works on HtmlInterstitial instances; any other HtmlAd
        // subclass makes it throw ClassCastException.
        HtmlInterstitial interstitial = (HtmlInterstitial) this;
        interstitial.container.features.put("closeButton", true);
        // With "rotate" off, the layout is not made invisible during the layout steps below. Both
        // "mraidAd" and "vastAd" are on, which later shrinks the close button and makes the
        // content fill the layout.
        interstitial.container.features.put("rotate", false);
        interstitial.container.features.put("mraidAd", true);
        interstitial.container.features.put("vastAd", true);
        int padding = interstitial.getPxToDp(5);
        interstitial.container.iOptions.put("paddingY", 0);
        interstitial.container.iOptions.put("paddingX", 0);
        // Countdown in seconds from the ad data, 5 by default, converted to milliseconds; for
        // example, xButtonCountdown 3 gives 3000.
        int closeButtonDelay = interstitial.data.optInt("xButtonCountdown", 5) * 1000;
        interstitial.container.iOptions.put("closeButtonDelay", closeButtonDelay);
        interstitial.container.closeListener = new InterstitialCloseListener(interstitial);
        interstitial.container.skipListener = new InterstitialSkipListener(interstitial);
        View contentView = interstitial.container.contentView;
        // contentView can be null if preload failed before it assigned the wrapper; the styling is
        // then skipped.
        if (contentView != null) {
            contentView.setPadding(padding, padding, padding, padding);
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor("#AAAAAA"), Color.parseColor("#DDDDDD")});
            drawable.setCornerRadius(15.0F);
            drawable.setStroke(3, Color.parseColor("#000000"));
            drawable.setColor(Color.WHITE);
            contentView.setBackground(drawable);
        }
        interstitial.container.completionListener = new InterstitialCompletionListener(interstitial);
        this.webView.setBackgroundColor(Color.BLACK);

        // lay out the container
        Container adContainer = this.container;
        // Without a root layout, all of the view work is skipped, but the JavaScript, state events
        // and auto-close steps below still run.
        if (adContainer.layout != null) {
            int paddingY = 0;
            // Both paddings were just set to 0 above, so the layout ends up with no padding here;
            // the checks only matter if those entries are missing.
            if (adContainer.iOptions.containsKey("paddingY")) {
                paddingY = adContainer.iOptions.get("paddingY").intValue();
            }
            int paddingX = 0;
            if (adContainer.iOptions.containsKey("paddingX")) {
                paddingX = adContainer.iOptions.get("paddingX").intValue();
            }
            // Clearing the layout first lets the content go in at index 0, with the close button
            // wrapper added at index 1 on top of it.
            adContainer.layout.removeAllViews();
            if (adContainer.isFeatureSet("rotate")) {
                adContainer.layout.setVisibility(View.INVISIBLE);
            }
            adContainer.layout.setPadding(paddingX, paddingY, paddingX, paddingY);
            adContainer.layout.addView(adContainer.contentView, 0);
            // Queued on the layout's message queue, so it runs after this method returns, not
            // immediately.
            adContainer.layout.post(new Container$5(adContainer));
            adContainer.closeButton = new TextView(adContainer.context);
            adContainer.closeButtonWrapper = new RelativeLayout(adContainer.context);
            // The close button's base size is 21dp converted to pixels; at density 2.0 that is
            // 42px. With mraidAd or vastAd on, it becomes (int)(42 × 0.7) = 29. The button is then
            // 2 × size = 58px square, and its clickable wrapper is 3 × size = 87px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21,
                    adContainer.context.getResources().getDisplayMetrics());
            if (adContainer.isFeatureSet("mraidAd") || adContainer.isFeatureSet("vastAd")) {
                size = (int) (size * 0.7F);
            }
            adContainer.closeButton.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(size * 2, size * 2);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            adContainer.closeButton.setLayoutParams(buttonParams);
            adContainer.closeButton.setGravity(Gravity.CENTER);
            adContainer.closeButton.setTypeface(adContainer.closeButton.getTypeface(), Typeface.BOLD);
            adContainer.setCloseButtonColors(new int[]{Color.LTGRAY, Color.DKGRAY});
            adContainer.closeButton.setOnClickListener(new Container$1(adContainer));
            adContainer.closeButtonWrapper.setOnClickListener(new Container$2(adContainer));
            RelativeLayout.LayoutParams wrapperParams = new RelativeLayout.LayoutParams(size * 3, size * 3);
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            wrapperParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            wrapperParams.addRule(RelativeLayout.RIGHT_OF, 8388613);
            adContainer.closeButtonWrapper.setLayoutParams(wrapperParams);
            adContainer.closeButtonWrapper.addView(adContainer.closeButton);
            RelativeLayout.LayoutParams contentParams;
            // mraidAd and vastAd were both enabled above, so for this ad the content gets
            // MATCH_PARENT in both directions.
            if (!adContainer.isFeatureSet("mraidAd") && !adContainer.isFeatureSet("vastAd")) {
                contentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
            } else {
                contentParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
            }
            // Unless iOptions has a "margins" entry, the content is inset by size on every side,
            // which leaves room in the corner for the close button.
            if (!adContainer.iOptions.containsKey("margins")) {
                contentParams.setMargins(size, size, size, size);
            }
            adContainer.contentView.setLayoutParams(contentParams);
            // With a closeButtonAppearanceDelay, the button is left to a ShowCloseButtonRunnable
            // posted after that many milliseconds; closeAd removes it if the ad closes first.
            // Without the delay, the button is set up and added right away.
            if (adContainer.isFeatureSet("closeButton")) {
                if (adContainer.iOptions.containsKey("closeButtonAppearanceDelay")) {
                    adContainer.showCloseButtonRunnable = adContainer.new ShowCloseButtonRunnable(null);
                    adContainer.layout.postDelayed(adContainer.showCloseButtonRunnable,
                            adContainer.iOptions.get("closeButtonAppearanceDelay").intValue());
                } else {
                    adContainer.setupCloseButton();
                    adContainer.layout.addView(adContainer.closeButtonWrapper, 1);
                }
            }
        }

        // Changing the JavaScript setting does not affect a page that is already loaded, so the
        // page is reloaded so its scripts run. isReloading records that this happened.
        if (!this.webView.getSettings().getJavaScriptEnabled()) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.isReloading = true;
            this.webView.reload();
        }
        // The page receives these in order: viewableChange true, then stateChange "default", then
        // ready with no arguments.
        setViewable(true);
        setContainerState("default");
        triggerEvent("ready", new JSONArray());

        // close the ad automatically, but never before the close button could be used
        int closeButtonAfter = this.data.optInt("xButtonAfter", 0) * 1000;
        // closeButtonShown is the time until the close button can be used: xButtonAfter plus
        // xButtonCountdown, in milliseconds. For example, 2 and 5 give 7000.
        int closeButtonShown = this.data.optInt("xButtonCountdown", 5) * 1000 + closeButtonAfter;
        int autoClose = this.data.optInt("autoClose", 0) * 1000;
        if (autoClose > 0) {
            // An auto-close that would fire before the button is usable is moved to one second
            // after it. Using the numbers above, autoClose 6 (6000 ms) fires at 8000 ms, and
            // autoClose 10 fires at 10000 ms. autoClose 0 or less schedules nothing.
            int delay = autoClose <= closeButtonShown ? closeButtonShown + 1000 : autoClose;
            this.webView.postDelayed(this.closeAdRunnable, delay);
        }
    }

    /**
     * Posted on the WebView for the timed auto-close; because it is an inner class, it closes the
     * ad that created it.
     */
    public class CloseAdRunnable implements Runnable {
        @Override
        public void run() {
            closeAd();
        }
    }

    public void setFallbackTriggered(boolean isTriggered) {
        this.fallbackTriggered = isTriggered;
    }

    /**
     * Each call sends viewableChange with the new value, even if the value is the same as before.
     */
    public void setViewable(boolean bool) {
        this.isViewable = bool;
        this.triggerEvent("viewableChange", new JSONArray().put(this.isViewable));
    }

    /**
     * Returns "{}" when there is no container or layout. Otherwise it reports the layout's current
     * size in dp, with useCustomClose fixed to false and isModal fixed to true.
     */
    public String getExpandProperties() {
        JSONObject obj = new JSONObject();
        try {
            if(this.container != null) {
                if(this.container.layout != null) {
                    int width = this.container.getDpFromPx(this.container.layout.getWidth());
                    int height = this.container.getDpFromPx(this.container.layout.getHeight());
                    obj.put("width", width);
                    obj.put("height", height);
                    obj.put("useCustomClose", false);
                    obj.put("isModal", true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * The position is the layout's left and top edges relative to its own parent, converted to dp
     * along with its size. This reflects the layout only after it has been laid out.
     */
    public String getDefaultPosition() {

        JSONObject obj = new JSONObject();
        try {
            if (this.container != null) {
                if (this.container.layout != null) {
                    int x = this.container.getDpFromPx(this.container.layout.getLeft());
                    int y = this.container.getDpFromPx(this.container.layout.getTop());
                    obj.put("x", x);
                    obj.put("y", y);
                    int width = this.container.getDpFromPx(this.container.layout.getWidth());
                    int height = this.container.getDpFromPx(this.container.layout.getHeight());
                    obj.put("width", width);
                    obj.put("height", height);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Measures contentView rather than the root layout, so x and y are offsets inside the layout
     * and include the content's margins. For example, a size margin of 29px shows up as x and y of
     * about 29px converted to dp.
     */
    public String getCurrentPosition() {
        JSONObject obj = new JSONObject();
        try {
            if(container != null) {
                if(this.container.contentView != null) {
                    int x = this.container.getDpFromPx(this.container.contentView.getLeft());
                    int y = this.container.getDpFromPx(this.container.contentView.getTop());
                    obj.put("x", x);
                    obj.put("y", y);
                    int width = this.container.getDpFromPx(this.container.contentView.getWidth());
                    int height = this.container.getDpFromPx(this.container.contentView.getHeight());
                    obj.put("width", width);
                    obj.put("height", height);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Reads the screen width from the device descriptor's "w" property and the height from
     * getPxHeight, and converts both to dp. The container is needed only for that conversion;
     * without it, "{}" is returned.
     */
    public String getScreenSize() {
        JSONObject obj = new JSONObject();

        if(this.container != null) {
            int width = this.container.getDpFromPx(Integer.valueOf(Controller.getInstance().deviceDescriptor.properties.get("w").toString()));
            int height = this.container.getDpFromPx(Controller.getInstance().deviceDescriptor.getPxHeight());

            try {
                obj.put("width", width);
                obj.put("height", height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }

    /**
     * Reports the same layout size as getExpandProperties, without the extra flags; it returns
     * "{}" when there is no container or layout.
     */
    public String getMaxSize() {
        JSONObject obj = new JSONObject();
        try {
            if(this.container != null) {
                if (this.container.layout != null) {
                    int width = this.container.getDpFromPx(this.container.layout.getWidth());
                    int height = this.container.getDpFromPx(this.container.layout.getHeight());
                    obj.put("width", width);
                    obj.put("height", height);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public String getCurrentAppOrientation() {
        JSONObject obj = new JSONObject();
        String orientation = null;
        boolean isLocked = false;

        // 2 and 1 are the Android configuration values for landscape and portrait. Any other value
        // leaves orientation null, and JSONObject.put with a null value drops the key, so the
        // result then contains only "locked".
        switch(this.activity.getOrientation()) {

            // landscape
            case(2):
                orientation = "landscape";
                break;

            // portrait
            case(1):
                orientation = "portrait";
                break;

        }

        // rotation is locked unless the requested orientation is unspecified or follows the sensor
        if(this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
           this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            // For example, a requested orientation of SCREEN_ORIENTATION_NOSENSOR or
            // SENSOR_LANDSCAPE reports locked as true.
            isLocked = true;
        }

        try {
            obj.put("orientation", orientation);
            obj.put("locked", isLocked);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public WebView getCurrentWebView() {
         return this.webView;
    }

    public void triggerEvent(final String methodName, JSONArray args) {

        // Builds a guarded call into the page. For example, triggerEvent("stateChange",
        // ["default"]) runs if(mraidController)
        // mraidController.triggerEvent("stateChange",["default"]); The method name is placed
        // between quotes as given, and args is inserted as a JSON array literal.
        final String js = "if(mraidController) mraidController.triggerEvent(" + "\"" + methodName + "\"," + args.toString() + ");";
        // WebView.evaluateJavascript must be called on the UI thread; the value the script returns
        // is ignored.
        this.webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }

    @Override
    public void callImpBeacon() {
        // optString returns "" when "imp" is missing, so the length check leaves out both the
        // beacon and the log line.
        String imp = this.data.optString("imp");
        if(imp.length() > 0) {
            callBeacon(imp);
            Log.d("io.display.sdk.ads", "calling impression beacon: " + imp);
        }
    }

    /**
     * Sets window.MRAID_ENV in the page that is currently loaded. The JSON text of the object is
     * also a valid JavaScript object literal, so it can be assigned directly. The script's result
     * is ignored.
     */
    public void createMraidEnvObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", "3.0");
            obj.put("sdk", "display.io SDK");
            obj.put("sdkVersion", "2.0.1.0");
            String js = "window.MRAID_ENV = " + obj.toString() + ";";

            this.webView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing at all when there is no activity. Otherwise, every pending timer is cancelled
     * before finish, so that a late auto-close, countdown tick or delayed close button does not
     * run on a closed ad.
     */
    public void closeAd() {
        if(activity != null) {
            if(this.webView != null) {
                if(closeAdRunnable != null) {
                    this.webView.removeCallbacks(closeAdRunnable);
                    // Set to null so that a second closeAd call skips the removal.
                    closeAdRunnable = null;
                }
            }
            if(this.container != null) {
                if (this.container.countDownTimer != null) {
                    this.container.countDownTimer.cancel();
                    this.container.countDownTimer = null;
                }
                if (this.container.layout != null) {
                    this.container.layout.removeCallbacks(this.container.showCloseButtonRunnable);
                }
            }
            activity.finish();
        }
    }

    /**
     * Logs the error locally and sends it to the Controller together with the URL, placement id
     * and ad id. A JSON failure only drops those extra fields; the error is still reported.
     */
    public void logSslError(String error, String url) {
        // log errors
        JSONObject additionalErrorParams = new JSONObject();
        try {
            additionalErrorParams.put("url", url);
            additionalErrorParams.put("placementId", this.placementId);
            additionalErrorParams.put("adId", this.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("io.display.sdk.ads", "SslError: " + error);
        Controller.getInstance().logError("SslError: " + error,"", additionalErrorParams);
    }

    /**
     * Every state change is also sent to the page as a stateChange event carrying the new state.
     */
    public void setContainerState(String newState) {
        this.containerState = newState;
        this.triggerEvent("stateChange", new JSONArray().put(this.containerState));
    }

    public void callClickTracking() {
        String clickTracking = this.data.optString("clickTracking");
        if(clickTracking != null) {
            callBeacon(clickTracking);
        }
    }

    public void callMetricTracking(String metric) {
        String imp = this.data.optString("imp");
        if(imp != null) {
            // The metric is added as an extra query parameter, so the impression URL is expected
            // to already have a query string; for example, metric "adLoad" adds "&metric=adLoad".
            String url = imp + "&metric=" + metric;
            Log.d("io.display.sdk.ads", "calling " + metric + " metric beacon on " + url);
            callBeacon(url);
        }
    }

    /**
     * Applies the MRAID orientation properties sent by the page as a JSON string, and does so only
     * when an activity exists. allowOrientationChange false requests NOSENSOR, and true requests
     * UNSPECIFIED. forceOrientation is applied afterwards, so it decides the final request. For
     * example, {"allowOrientationChange":false,"forceOrientation":"landscape"} ends at
     * SENSOR_LANDSCAPE. Each applied value is also saved in config.
     */
    public void setOrientationProperties(String argsStr) {
        JSONObject argsJson;
        String forcedOrientation = "none"; // possible orientations: "portrait", "landscape", "none"

        try {

            argsJson = new JSONObject(argsStr);

            if(argsJson.has("allowOrientationChange")) {
                boolean allowOrientationChange = true;

                if(activity != null) {
                    allowOrientationChange = argsJson.getBoolean("allowOrientationChange");

                    try {
                        this.config.put("allowOrientationChange", allowOrientationChange);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(!allowOrientationChange) {
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    } else { // Back to default, allow free rotation
                        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }

            }

            // regardless if allowOrientationChange is true or false -> if forceOrientation is set, try to apply it to the app

            if(argsJson.has("forceOrientation") && activity != null) {
                forcedOrientation = argsJson.getString("forceOrientation");

                try {
                    this.config.put("forceOrientation", forcedOrientation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any value other than "landscape" or "portrait", including "none", releases the
                // orientation to UNSPECIFIED.
                switch(forcedOrientation) {
                    case "landscape":
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                    case "portrait":
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            break;
                    default:
                            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            break;
                }
            }


        } catch (JSONException e) {
            // Malformed JSON or a value of the wrong type ends up here, possibly after
            // allowOrientationChange has already been applied.
            e.printStackTrace();
        }
    }

    /**
     * Resets the load flags and builds a new container and WebView each time it is called. Any
     * exception in the try block is only printed, which can leave the ad partly built. For
     * example, closeAdRunnable stays null if the failure happens before the last step.
     */
    @Override
    public void preload() {
        this.loaded = false;
        this.fallbackTriggered = false;
        this.mraidEnvCreated = false;

        // Uses the application context from the Controller, so the views are not tied to a
        // particular activity.
        Context context = Controller.getInstance().context.getApplicationContext();
        this.container = new Container(context);

        try {
            this.webView = new CustomWebView(context);
            this.webView.setPadding(0, 0, 0, 0);

            // insert a layout wrapper into container
            FrameLayout wrapper = new FrameLayout(context);
            // The WebView fills its wrapper, and the wrapper's size comes from the ad data's "w"
            // value and getHeight().
            this.webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
            wrapper.addView(this.webView);
            wrapper.setLayoutParams(new FrameLayout.LayoutParams(
                    this.data.optInt("w"),
                    this.getHeight()
            ));
            this.container.contentView = wrapper;

            CustomWebView.PageFinishedListener listener = new CustomWebView.PageFinishedListener() {
            };
            this.webView.addPageFinishedListener(listener);

            // Falls back to an empty "<html/>" document when the data has no markup.
            String adMarkup = this.data.optString("markup", "<html/>");
            this.webView.getSettings().setDefaultTextEncodingName("utf-8");
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            this.webView.getSettings().setLoadWithOverviewMode(true);

            this.containerState = "loading";
            // config is created before the markup starts loading, because page calls to
            // setOrientationProperties write into it.
            this.config = new JSONObject();

            try {
                this.config.put("allowOrientationChange", true);
                this.config.put("forceOrientation", "none");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // prepare MraidController for web view
            this.webView.enableMraid(this);
            this.webView.loadMarkup(adMarkup);
            // Reported as soon as loading starts, not when the page finishes loading.
            this.callMetricTracking("adLoad");

            // Created last; if any earlier step throws, it remains null.
            this.closeAdRunnable = new CloseAdRunnable();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every HtmlAd reports itself to the page as an interstitial.
     */
    public String getPlacementType() {
        return "interstitial";
    }

}
