/*
 * Holds the state every ad placement shares (server JSON, ids, load and impression flags) and
 * implements showing an interstitial. showAd first checks that the request still resolves through
 * the Controller, that the ad is loaded and not yet shown, and that it implements
 * InterstitialAdInterface. It then takes the Controller-wide adLock, builds the view through the
 * subclass's createAdView, and starts DioActivity or DioTranslucentActivity as chosen by
 * getActivityType. This method releases the lock only when createAdView fails; on success it
 * leaves the lock held.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;

import org.json.JSONObject;

/**
 * An abstract of concrete instances of ad placements.
 * <p>
 * Current implementations:
 * <p>
 *     * {@link AdUnit}
 */
public abstract class Ad {

    public JSONObject data;

    public JSONObject offering;

    public boolean isInterstitial;

    public boolean isBanner;

    public String id;

    public String requestId;

    public String placementId;

    /** denotes whether the ad content has been preloaded */
    public boolean loaded = false;

    /** denotes whether the ad was shown to the user */
    public boolean impressed = false;

    /** denotes whether the ad content has been rendered **/
    public boolean beenRendered;

    public AdEventListener eventListener;

    public void showAd(Context context){
        try {
            // Used as a validity check: the lookup result is discarded, and a DioSdkException from
            // the placement or request lookup is logged at level 2 and ends the call.
            Controller.getInstance().getPlacement(this.placementId).getAdRequestById(this.requestId);
        } catch (DioSdkException exception) {
            Controller.getInstance().logMessage(exception.getLocalizedMessage(), 2, "io.display.sdk.ads");
            return;
        }

        // The checks run in this order, so an already impressed ad reports that even when it is
        // also loaded; each failed check only logs and never touches the lock.
        if (this.impressed) {
            Controller.getInstance().logMessage("trying to call showAd() on an Ad that was already shown.",
                    2, "io.display.sdk.ads");
        } else if (!this.loaded) {
            Controller.getInstance().logMessage("trying to call showAd() before preloading an ad. " +
                            "Call loadAd() method first.",
                    2, "io.display.sdk.ads");
        } else {
            // This check runs before the lock is taken, so a rejected non-interstitial never holds
            // adLock.
            if (!(this instanceof InterstitialAdInterface)) {
                Controller.getInstance().logMessage("trying to call show() " +
                                "on a non-interstitial ad placement", 2,
                        "io.display.sdk.ads");
                return;
            }

            // try to acquire the ad lock
            Controller controller = Controller.getInstance();
            // Test-and-set on the shared Controller flag: blockLock becomes true only when this
            // call flipped adLock from false, so a showAd made while another ad holds the lock is
            // logged and ignored.
            boolean blockLock = false;
            if (!controller.adLock) {
                controller.adLock = true;
                blockLock = true;
            }

            if (!blockLock) {
                Controller.getInstance().logMessage("Adlock occupied ignoring showAd()",
                        0, "io.display.sdk.ads");
            } else {
                try {

                    // The view is built with the application context before any activity exists;
                    // if it throws, no activity is started.
                    this.createAdView(context.getApplicationContext());
                    Intent activityIntent;
                    // Any value other than "translucent", including "normal", launches
                    // DioActivity.
                    switch (this.getActivityType()) {
                        case "translucent":
                            activityIntent = new Intent(context, DioTranslucentActivity.class);
                            break;
                        case "normal":
                        default:
                            activityIntent = new Intent(context, DioActivity.class);
                    }
                    // The extras carry ids rather than the ad object, so whatever handles the
                    // intent must look the ad up again by placementId, requestId and id.
                    activityIntent.putExtra("placementId", this.placementId);
                    activityIntent.putExtra("requestId", this.requestId);
                    activityIntent.putExtra("ad", this.id);
                    activityIntent.putExtra("cmd", "renderAdComponents");
                    // The context passed in need not be an activity, and starting an activity from
                    // a non-activity context requires a new task.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } catch (AdViewException e) {
                    e.printStackTrace();

                    // Releases the lock taken above so that a later showAd can try again; without
                    // this, one failed attempt would block every later show.
                    Controller.getInstance().adLock = false;

                    Controller.getInstance().logError("failed to show ad: " + e.toString(), Log.getStackTraceString(e));
                }

            }
        }

    }

    public abstract void createAdView(Context context) throws AdViewException;

    /**
     * Denotes the type of the activity that will be launched to display the ad.
     * <p>Currently "normal" ({@link DioActivity}) and "translucent" ({@link DioTranslucentActivity}) types are available.
     * @return One of the currently available Dio activity types.
     */
    public String getActivityType() {
        // Subclasses override this to return "translucent" when they need DioTranslucentActivity.
        return "normal";
    }

}
