/*
 * Builds an end-card ad from the ad JSON's "endCard" object and copies its markup and click URL
 * back into the ad under "markup" and "clickTracking" for the inherited HTML interstitial. showAd
 * finishes the given activity when the card is not loaded; otherwise it renders and locks the
 * screen orientation. Opening the container starts the impression path: OM session setup,
 * markImpressed, callImpBeacon, listener callbacks and a delayed impression check. The close
 * button, and once close is enabled the back key, hide the ad and close it.
 */
package com.calsavex.ads.ads.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.calsavex.ads.Controller;
import com.calsavex.ads.DioGenericActivity;
import com.calsavex.ads.MessageLogger;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.Interstitial;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EndCard extends Interstitial.InterstitialHtml {

    /**
     * Raw list of impression URL strings filled by the constructor; callImpBeacon casts each
     * element back to String.
     */
    public ArrayList impressionUrls = new ArrayList<>();
    public String markup;
    public String clickUrl;

    public EndCard (String requestId, JSONObject ad, JSONObject creative){
        super(requestId, ad, creative);
        // A missing "endCard" or "impressions" key throws and lands in the catch, so the card
        // keeps only the fields set before that point; if "endCard" itself is absent, markup and
        // clickUrl stay null.
        try {
            JSONObject endCard = ad.getJSONObject("endCard");
            this.requestId = requestId;
            this.markup   = endCard.optString("markup", "");
            this.clickUrl = endCard.optString("clickUrl", "");
            endCard.optInt("w", 0);
            endCard.optInt("h", 0);

            JSONArray impressions = endCard.getJSONArray("impressions");

            for (int i = 0; i < impressions.length(); i++) {
                String url = impressions.getString(i);
                this.impressionUrls.add(url);
            }
            Log.d("END_CARD", "EndCard Initialized");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            Log.e("END_CARD", "EndCard Initialize Error    ");
        }

        // Runs even when parsing above failed, so the ad object receives whatever markup and click
        // URL were reached.
        try {
            ad.put("markup", this.markup);
            ad.put("clickTracking", this.clickUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setupContainerFeatures() {
        this.container.setFeature(true, "closeButton");
        this.container.setFeature(false, "rotate");
        this.container.setFeature(true, "mraidAd");
        this.container.setOption(0, "paddingY");
        this.container.setOption(0, "paddingX");
        this.container.setOption(5000, "closeButtonDelay");
        // The padding value is applied only further down, and only when the container layout
        // exists.
        int padding = AdUnit.getPxToDp(5);

        this.container.parentLayout.setBackgroundColor(Color.BLACK);

        this.container.setOnCloseListener(new Container.OnCloseListener() {
            @Override
            public void onClose() {
                // Same sequence as the back-key handler below: mark not viewable, set state
                // "hidden", then close.
                setViewable(false);
                setContainerState("hidden");
                closeAd();
            }
        });
        this.container.setOnOpenListener(new Container.OnOpenListener() {
            @Override
            public void onOpen() {
                // The OM session must exist before markImpressed, which sends events for
                // omAdSession; the close button view is passed along with the web view.
                setOmAdSession(webView, new View[] {container.closeButton.view});
                markImpressed();
                // One second after opening, an ImpressionCheckTask runs against the container
                // layout on the thread that created this Handler.
                new Handler().postDelayed(
                        new AdUnit.ImpressionCheckTask(EndCard.this, container.layout), 1000
                );
            }
        });
        this.container.setOnCloseEnabledListener(new Container.OnCloseEnabledListener() {
            @Override
            public void onCloseEnabled() {
                // The back-key handler is attached only after close is enabled, so before then the
                // back key is not handled here.
                if(activity == null) return;
                activity.closeEnabled = true;
                if(webView != null) {
                    webView.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only ACTION_DOWN is consumed, so one press closes the ad once; the
                            // matching ACTION_UP returns false.
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_BACK)) {
                                setViewable(false);
                                setContainerState("hidden");
                                closeAd();
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                }
            }
        });

        if(this.container.layout != null){
            this.container.layout.setPadding(padding, padding, padding, padding);
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                                        new int[]{Color.parseColor("#AAAAAA"), Color.parseColor("#DDDDDD")});
            gd.setCornerRadius(15f);
            gd.setStroke(3, Color.parseColor("#000000"));
            gd.setColor(Color.WHITE);
            this.container.layout.setBackground(gd);
        }
    }

    @Override
    public void showAd(Context context) {
        // When not loaded, the context must be an Activity, since it is cast and finished.
        if(!this.loaded){
            Log.d("END_CARD", "EndCard is not loaded, skipping EndCard ");
            Activity a = (Activity) context;
            a.finish();
            return;
        }
        // Held weakly so the ad unit does not keep the activity alive.
        this.context = new WeakReference<Context>(context);
        this.renderComponents();
        try {
            render(context);
            this.activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DioGenericActivity activity = this.activity;
            // Orientation is locked to the one at show time: portrait maps to user portrait, and
            // any other value, landscape or undefined, maps to user landscape.
            int currentOrientation = activity.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            }

        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markImpressed() {
        // The flag makes repeated opens harmless: openTime, beacons, OM events and listener
        // callbacks fire only on the first call.
        if(!this.impressed){
            Log.d("END_CARD", "Impression event on " + "placement " + this.placementId);
            openTime = System.currentTimeMillis();
            this.impressed = true;
            callImpBeacon();
            OmController.getInstance().sendForOmAdSession(this.omAdSession, this.omAdEvents);
            if(this.eventListener != null){
                this.eventListener.customOpen();
                this.eventListener.customImpression();
            }
        }
    }

    @Override
    public void callImpBeacon() {
        // Each stored URL is fired in order; an empty list is treated as an error and reported
        // along with the accumulated message log.
        if (this.impressionUrls.size() > 0) {
            for (Object urlO : this.impressionUrls) {
                String url = (String) urlO;
                AdUnit.callBeacon(url);
                Log.d("END_CARD", "Calling beacon for impression:  " + url);
            }
        }else{
            Controller controller = Controller.getInstance();
            controller.errorReporter.reportError(controller.context, controller.messageLogger.log.toString(),
                    "No impression beacon for endCard found", null, null, 1);
            // clear the collected log once it has been reported
            MessageLogger messageLogger = controller.messageLogger;
            if (messageLogger.log.length() > 0) {
                messageLogger.log.setLength(0);
            }
        }
    }

    @Override
    public void callMetricTracking(String type){
        // type must be non-null; "adLoad" only logs, and every other type is delegated to the
        // superclass.
        if(type.equals("adLoad")){
            Log.d("END_CARD", "Calling " + type + " method on EndCard (no beacon)");
        }else{
            super.callMetricTracking(type);
        }
    }
}
