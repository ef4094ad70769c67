/*
 * Adds the lifecycle machinery shared by concrete ad units: factory turns a server ad JSON into a
 * subclass by its type and subtype, and subclasses supply preload and render. Preload success is
 * passed to each OnPreloadListener's AdProvider load listener. markImpressed records the first
 * impression and fires the impression beacon, the OM impression and onShown. redirect handles
 * clicks, and close notifies the event listener, ends the OM session and removes this ad's request
 * from its Placement. Beacons are fire-and-forget requests run on an AsyncTask.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.huawei.hianalytics.abc.abc.cde;
import com.iab.omid.library.displayio.adsession.a;
import com.iab.omid.library.displayio.b.e;

import io.display.sdk.AdProvider;
import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.Placement;
import io.display.sdk.ads.components.OmController;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for ad units.
 */
public abstract class AdUnit extends Ad {

    /**
     * Milliseconds since the epoch at the first impression, set by markImpressed; it stays 0 until
     * then.
     */
    public long openTime = 0;

    public a omAdSession;

    public OnErrorListener errorListener;

    public OnClickListener clickListener;

    public OnFinishListener finishListener;

    public DioGenericActivity activity;

    /**
     * Weak, so a retained ad unit does not keep its context alive; get() returns null once the
     * referent is collected, and getPxToDp and redirect dereference it.
     */
    public WeakReference<Context> context;

    /**
     * Each listener's adProvider is read when preload succeeds, and its onError is called when
     * preload fails.
     */
    public ArrayList<OnPreloadListener> preloadListeners = new ArrayList<>();

    /**
     * Base constructor.
     *
     * @param id Ad unit's identity number
     * @param data Ad unit data
     * @param offering The offering data as provided by the server.
     */
    public AdUnit(String id, JSONObject data, JSONObject offering) {
        this.data = data;
        this.id = id;
        this.offering = offering;
    }

    /**
     * Beacon caller that their URL is provided by the server.
     *
     * @param beaconUrl A URL provided through server's response.
     */
    public static void callBeacon(String beaconUrl) {

        // An unparsable URL is only logged, and no task is started.
        try {
            URL url = new URL(beaconUrl);

            CallBeaconTask callBeaconTask = new CallBeaconTask();
            // From Honeycomb on, execute() runs tasks one at a time on a serial executor, so the
            // thread pool is used to let beacons run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                callBeaconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            else
                callBeaconTask.execute(url);

        } catch (MalformedURLException ex) {
            Log.e("io.display.sdk.ads", ex.getLocalizedMessage());
        }
    }

    public static class CallBeaconTask extends AsyncTask<URL, URL, Boolean> {

        /**
         * Only url[0] is used. The result is true when the input stream opened and closed without
         * an IOException; the response body is never read, so the request itself is the beacon.
         */
        @Override
        public Boolean doInBackground(URL... url) {

            Boolean result;

            try {
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(url[0].openConnection());
                InputStream i = connection.getInputStream();

                try {

                    connection.connect();

                } finally {

                    // Closed in finally so the stream is released even if connect throws.
                    i.close();

                }

                result = true;

            } catch (IOException ex) {
                result = false;
            }

            return result;
        }
    }

    /**
     * Prepares an ad unit and returns one of an instance of implementation
     * subclasses.
     *
     * @param id Ad unit's id
     * @param ad Ad unit's server given JSON
     * @param offering The offering data as provided by the server.
     * @return Returns an instance of a implementation subclasses.
     */
    public static AdUnit factory(String id, JSONObject ad, JSONObject offering) {
        // Returns null for an unknown type or banner subtype, and when the JSON lacks "data",
        // "type" or "subtype"; in those cases the JSONException is logged.
        AdUnit result = null;

        JSONObject data = null;

        try {
            data = ad.getJSONObject("data");
            switch (ad.getString("type")) {
                case "interstitial":
                    // For interstitials the instance comes from cde.a1 using the subtype; a null
                    // result is returned without being marked.
                    result = cde.a1(ad.getString("subtype"), id,
                            data, offering);
                    if (result != null) {
                        result.isInterstitial = true;
                    }
                    break;
                case "banner":
                    // Only "videoVast" is recognised for banners, and it yields BannerVideoAd.
                    switch (ad.getString("subtype")) {
                        case "videoVast":
                            result = new BannerVideoAd(id, data, offering);
                            break;
                    }
                    if(result != null) {
                        result.isBanner = true;

                        // Banners get a no-op finish listener, so finishListener is non-null on
                        // every banner this factory returns.
                        OnFinishListener listener = new OnFinishListener() {
                            @Override
                            public void onFinish() {

                            }
                        };
                        result.finishListener = listener;
                    }
                    break;
            }

        } catch (JSONException exception) {
            Log.e("io.display.sdk.ads",exception.getLocalizedMessage(), exception);
        }

        return result;
    }

    /**
     * The default does nothing; subclasses that fetch content override it and report the outcome
     * through preloadListeners.
     */
    public void preload() throws DioSdkInternalException {}

    public void broadcastPreloadSuccess() {
        // Guarded by loaded so that listeners hear success only once even if this is called again.
        // Each listener receives its AdProvider's currentUnit, not this object directly.
        if(!this.loaded) {
            this.loaded = true;
            for (OnPreloadListener listener: this.preloadListeners) {
                AdProvider adProvider = listener.adProvider;

                AdLoadListener adLoadListener = adProvider.loadListener;

                if (adLoadListener != null) {
                    adLoadListener.onLoaded(adProvider.currentUnit);
                }
            }
        }
    }

    /**
     * Renders the ad's components and lets the ad start.
     *
     * @param context Context to render the ad in
     * @throws DioSdkInternalException In case of an inner DIO SDK exception
     */
    abstract public void render(Context context) throws DioSdkInternalException;

    public abstract void callImpBeacon();

    @Override
    public void createAdView(Context context) throws AdViewException {}

    /**
     * Treats the argument as dp and returns the pixel count for the current display density,
     * truncated: 50 at a density of 2.0 gives 100. Requires context to be set and not yet
     * collected.
     */
    public int getPxToDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.get().getResources().getDisplayMetrics());
    }

    public int getHeight() {
        // optInt gives 0 when "h" is absent or not numeric.
        return this.data.optInt("h"); // gets the height value, if exists
    }

    public void close() {
        // Copied to a local so that the null check and the call use the same listener.
        AdEventListener eventListener = this.eventListener;

        if (eventListener != null) {
            eventListener.onClosed(this);

        }

        if(this.omAdSession != null) {
            // OM SDK session finish
            Log.i("io.display.sdk.ads", "OM session finish");
            a omAdSession = this.omAdSession;
            // The teardown runs only while g is false and then sets g to true, so a second close
            // does not repeat it. e.a().c() is called only when registry.d() was true before this
            // session's removal and false after it. The session reference is cleared either way.
            if (!omAdSession.g) {
                omAdSession.d.clear();
                if (!omAdSession.g) {
                    omAdSession.c.clear();
                }
                omAdSession.g = true;
                omAdSession.e_3.f();
                com.iab.omid.library.displayio.b.a registry = com.iab.omid.library.displayio.b.a.a;
                boolean hadActiveSessions = registry.d();
                registry.b.remove(omAdSession);
                registry.c.remove(omAdSession);
                if (hadActiveSessions && !registry.d()) {
                    e.a().c();
                }
                omAdSession.e_3.b();
                omAdSession.e_3 = null;
            }
            this.setOmAdSession(null);
        }

        // Remove this ad's request from the placement
        try {
            // Removes only the first request whose requestId equals this ad's; if none matches,
            // the list is unchanged. A failed placement lookup is logged and leaves the requests
            // untouched.
            Placement p = Controller.getInstance().getPlacement(this.placementId);
            String key = this.requestId;

            int indexOfMatchingRequest = -1;

            for (int i = 0; i < p.adRequests.size(); i++) {

                if (p.adRequests.get(i).requestId.equals(key)) {
                    indexOfMatchingRequest = i;
                    break;
                }

            }

            if (indexOfMatchingRequest != -1) {

                p.adRequests.remove(indexOfMatchingRequest);

            }

        } catch (DioSdkException ex) {
            Log.e("io.display.sdk.ads", ex.getLocalizedMessage(), ex);
        }

    }

    public void activityPaused() {}

    public void activityResumed() {}

    /**
     * Drops the references to the hosting activity, the context and the error listener so that
     * they can be collected once the ad no longer needs them.
     */
    public void detachActivityRefs() {
        if (this.activity != null) {
            this.activity = null;
        }
        if (this.context != null && this.context.get() != null) {
            this.context = null;
        }

        this.errorListener = null;
    }

    public void markImpressed() {

        // Only the first call has any effect, so the impression beacon, the OM impression and
        // onShown each fire once per unit.
        if (!this.impressed) {
            // track impression time for later use
            Log.d("io.display.sdk.ads", "Impression event on placement " + this.placementId);
            this.openTime = System.currentTimeMillis();

            // make the ad as open/impressed
            this.impressed = true;

            // calls the impression beacon
            this.callImpBeacon();

            OmController.getInstance()
                        .impressionOccured(this.omAdSession);

            if (this.eventListener != null) {
                this.eventListener.onShown(this);
            }
        }

    }

    /** Notified about the preload result. */
    public abstract static class OnPreloadListener {

        /**
         * Package-private and dereferenced directly when preload succeeds, so it must be set
         * before success is reported.
         */
        AdProvider adProvider;

        public abstract void onError();

    }

    public static abstract class OnErrorListener {

    }

    /**
     * On finish is triggered when the ad is fully completed
     */
    public static abstract class OnFinishListener {
        public abstract void onFinish();
    }

    public static abstract class OnClickListener {

    }

    /**
     * Calls onClicked first, then routes by offering type. Inside a DioGenericActivity, "app"
     * offerings go to redirectToApp with the offering's "id" and "cpn", and anything else goes to
     * doExtRedirect. From any other context, DioActivity is started with command "redirect" and
     * the same values as extras. Any exception is printed and swallowed, so the click has already
     * been reported even if the redirect fails.
     */
    public void redirect(String url) {
        try {
            if (this.eventListener != null) {
                this.eventListener.onClicked(this);
            }
            // get offering type first
            String ofType = this.offering.optString("type");
            if(this.context.get() instanceof DioGenericActivity) {
                if("app".equals(ofType)) {
                    // redirect to the offered app
                    String appId = this.offering.optString("id");
                    String cpnId = this.offering.optString("cpn");
                    ((DioGenericActivity)this.context.get()).redirectToApp(url, appId, cpnId);
                } else {
                    // external redirect
                    ((DioGenericActivity)this.context.get()).doExtRedirect(url);
                }
            } else {
                // start an activity on foreground and redirect
                Intent redirIntent = new Intent(context.get(), DioActivity.class);

                redirIntent.putExtra("clk", url);
                redirIntent.putExtra("cmd", "redirect");
                if ("app".equals(ofType)) {
                    redirIntent.putExtra("appId", this.offering.optString("id"));
                    redirIntent.putExtra("cpnId", this.offering.optString("cpn"));
                }
                // The context here need not be an activity, so a new task is required.
                redirIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(redirIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOmAdSession(a omAdSession) {
        this.omAdSession = omAdSession;
    }

}
