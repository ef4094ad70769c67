/*
 * Exposes an MRAID-style JavaScript interface that the ad's web content calls, passing each call
 * on to the ad given to the constructor. Methods that change state or views post a Runnable to the
 * given handler; the getters, supports and the rest run on the calling thread and return at once.
 * The ad is cast to HtmlAd, and several methods also cast it to Interstitial.HtmlInterstitial, so
 * it must be of the type each method casts to or that call throws ClassCastException.
 */
package io.display.sdk.ads.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import io.display.sdk.AdProvider;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.Interstitial;
import io.display.sdk.ads.supers.HtmlAd;
import io.display.sdk.listeners.AdEventListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MraidAdController {
    /**
     * Declares no methods; it only marks the object this controller works on.
     */
    public interface MraidAd {
    }
    public MraidAd ad;
    /**
     * Receives the posted work for every method that touches views or ad state.
     */
    public Handler handler;

    public MraidAdController(Handler handler, MraidAd ad) {
        this.ad = ad;
        this.handler = handler;
    }
    @JavascriptInterface
    public void close() {
        // Marks the ad not viewable and in the "hidden" state before closing it, so the state
        // reads "hidden" during the close.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((HtmlAd) ad).setViewable(false);
                ((HtmlAd) ad).setContainerState("hidden");
                ((Interstitial.HtmlInterstitial) ad).closeAd();
            }
        });
    }

    @JavascriptInterface
    public void fallback() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((HtmlAd) ad).setViewable(false);
                ((HtmlAd) ad).setContainerState("hidden");
                // The local of the same name hides the field, so the outer field is reached
                // through MraidAdController.this.
                Interstitial.HtmlInterstitial ad = (Interstitial.HtmlInterstitial) MraidAdController.this.ad;
                ad.setFallbackTriggered(true);
                ad.callMetricTracking("fallback");
                // For each preload listener, a provider with no units left gets onFailedToLoad, if
                // it has a load listener, while one with units gets a new load triggered; an empty
                // provider with no load listener is left alone.
                for (AdUnit.OnPreloadListener listener: ad.preloadListeners) {
                    ArrayList<AdUnit> units = AdProvider.getUnits(listener.provider);
                    boolean isEmpty = units.isEmpty();
                    if (isEmpty && listener.provider.loadListener != null) {
                        listener.provider.loadListener.onFailedToLoad();
                    } else if (!isEmpty) {
                        AdProvider.triggerLoad(listener.provider);
                    }
                }
                // Closing comes last, after every provider has been handled.
                ad.close();
            }
        });

    }

    @JavascriptInterface
    public String getCurrentAppOrientation() {
        return ((HtmlAd) this.ad).getCurrentAppOrientation();
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        return ((HtmlAd) this.ad).getCurrentPosition();
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        return ((HtmlAd) this.ad).getDefaultPosition();
    }

    @JavascriptInterface
    public String getExpandProperties() {
        return ((HtmlAd) this.ad).getExpandProperties();
    }

    @JavascriptInterface
    public String getMaxSize() {
        return ((HtmlAd) this.ad).getMaxSize();
    }

    @JavascriptInterface
    public String getOrientationProperties() {
        // Returns the ad's config serialised as JSON text, or null to the page when it has none.
        JSONObject config = ((HtmlAd) this.ad).getConfig();
        if (config != null) {
            return config.toString();
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public String getPlacementType() {
        return ((HtmlAd) this.ad).getPlacementType();
    }

    @JavascriptInterface
    public String getScreenSize() {
        return ((HtmlAd) this.ad).getScreenSize();
    }


    @JavascriptInterface
    public String getState() {
        // Reads the state set by close, fallback and other callers of setContainerState.
        return ((HtmlAd) this.ad).getContainerState();
    }

    /**
     * Returns whether the HTML ad is currently viewable.
     */
    @JavascriptInterface
    @Deprecated
    public boolean isViewable() {
        return ((HtmlAd) this.ad).isViewable;
    }

    @JavascriptInterface
    public void open(final String url) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing happens without an activity; with one, the click is reported and tracked
                // before the link opens.
                Uri uri = Uri.parse(url);
                HtmlAd htmlAd = (HtmlAd) ad;
                if (htmlAd.activity != null) {
                    AdEventListener eventListener = htmlAd.eventListener;
                    if (eventListener != null) {
                        eventListener.onClicked(htmlAd);
                    }
                    htmlAd.callClickTracking();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PackageManager packageManager = htmlAd.activity.getPackageManager();
                    // Starts the view intent only when some installed activity handles it, which
                    // avoids ActivityNotFoundException; the click is still counted when none does.
                    if (packageManager != null && packageManager.queryIntentActivities(intent, 0).size() > 0) {
                        htmlAd.activity.startActivity(intent);
                    }
                }
            }
        });

    }

    @JavascriptInterface
    public void playVideo(final String url) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((HtmlAd) ad).playVideo(Uri.parse(url));
            }
        });
    }

    @JavascriptInterface
    public void setOrientationProperties(final String properties) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((HtmlAd) ad).setOrientationProperties(properties);
            }
        });
    }

    @JavascriptInterface
    public boolean supports(String feature) {
        // The ad's context reference may be cleared, in which case every feature reads as
        // unsupported.
        Context context = ((HtmlAd) ad).context.get();
        if (context == null) {
            return false;
        }

        // Unknown feature names fall to default and return false.
        switch (feature) {
            case "sms":
            case "tel":
                // SMS and telephone links both depend only on the device reporting telephony
                // hardware.
                return context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_TELEPHONY
                );
            case "calendar":
                // Calendar counts as supported when some installed activity accepts an insert of
                // the event item type.
                Intent calendar = new Intent(Intent.ACTION_INSERT)
                    .setType("vnd.android.cursor.item/event");
                return !context.getPackageManager()
                    .queryIntentActivities(calendar, 0)
                    .isEmpty();
            case "storePicture":
                try {
                    // Pictures need mounted external storage and a granted write permission; any
                    // exception is logged and reported as unsupported.
                    return (
                        Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    );
                } catch (Exception e) {
                    Log.e("io.display.sdk.mraid", e.getLocalizedMessage(), e);
                }
                return false;
            case "vpaid":
                // Unsupported features
                return false;
            case "inlineVideo":
                // Inline video needs API 14 or later and a context that is an Activity; otherwise
                // the result is false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // webView must be non-null here, or the loop throws NullPointerException.
                        View view = ((HtmlAd) ad).webView;
                        boolean match = false;
                        // Walk up the view tree while every view is hardware accelerated, then check the window
                        while (
                            view.isHardwareAccelerated() &&
                            (view.getLayerType() & View.LAYER_TYPE_SOFTWARE) == 0
                        ) {
                            // On reaching a view whose parent is not a View (the root), the answer
                            // depends on the window's hardware acceleration flag.
                            if (view.getParent() instanceof View) {
                                view = (View) view.getParent();
                            } else {
                                Window window = activity.getWindow();
                                match = (
                                    window != null &&
                                    (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0
                                );
                                break;
                            }
                        }
                        // Stays false if any view on the way up is not hardware accelerated or
                        // uses a software layer, since the loop then exits without checking the
                        // window.
                        return match;
                    }
                }
                return false;
            case "location":
                try {
                    return (
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED
                    );
                } catch (Exception e) {
                    Log.e("io.display.sdk.mraid", e.getLocalizedMessage(), e);
                }
                return false;
            default:
                return false;
        }
    }

    @JavascriptInterface
    public void unload() {
        // Unlike close, this does not first mark the ad not viewable or hidden.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ((Interstitial.HtmlInterstitial) ad).closeAd();
            }
        });
    }

    @JavascriptInterface
    public boolean resize() {
        return true;
    }

    @JavascriptInterface
    @Deprecated
    public void useCustomClose(boolean use) {
        ((Interstitial.HtmlInterstitial) this.ad).useCustomClose(use);
    }

    @JavascriptInterface
    public String getVersion() {
        // The MRAID version reported to the ad's script.
        return "3.0";
    }
}
