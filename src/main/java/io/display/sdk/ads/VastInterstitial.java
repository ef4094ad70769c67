/*
 * Plays a VAST video ad full screen in a DioActivity. render requires an initialized Controller
 * with a connected network, then parses the media file and builds the player components. It wires
 * completion, skip, timeout, start and restart callbacks, then starts playback of url for
 * duration. With no network, or when parsing fails, it finishes the activity held by the error
 * listener. Activity pause and resume map to pausing, closing or resuming the player, depending on
 * whether the screen is still on.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioGenericActivityErrorListener;
import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.ads.supers.VastAd;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Interstitial video ad.
 */
public class VastInterstitial extends VastAd implements InterstitialAdInterface {
    /**
     * @param placementId   placement id of the ad unit being set
     * @param adData        a {@link JSONObject} containing the ad data to present
     * @param configuration a {@link JSONObject} containing the configuration
     */
    public VastInterstitial(String placementId, JSONObject adData, JSONObject configuration) {
        super(placementId, adData, configuration);
    }

    @Override
    public void setVideoFeatures() {
        // Mute comes from the ad data and defaults to unmuted; the other features are fixed for
        // every interstitial.
        this.player.features.put("defaultMute", this.data.optBoolean("defaultMute", false));
        this.player.features.put("soundControl", true);
        this.player.features.put("showTimer", true);
        this.player.features.put("skippable", true);
        this.player.features.put("continuous", true);
    }

    @Override
    public void activityPaused() {
        boolean screenWasTurnedOff = false;
        PowerManager powerManager = (PowerManager) (this.context.get().getSystemService(Context.POWER_SERVICE));
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT < 20) {
            screenWasTurnedOff = !powerManager.isScreenOn();
        } else {
            screenWasTurnedOff = !powerManager.isInteractive();
        }

        if(this.player !=null){
            // A pause with the screen still on only pauses the player; a pause caused by the
            // screen turning off closes the ad.
            if (!screenWasTurnedOff) {
                this.player.pause();
            } else {
                this.close();
            }
        }
    }

    @Override
    public void activityResumed() {
        if (this.player != null) {
            this.player.resume();
        }
    }

    @Override
    public void render(Context context) {
        final Controller ctrl = Controller.getInstance();
        boolean networkAvailable = false;
        // Before the Controller is initialized, the network counts as unavailable, so the ad is
        // not rendered.
        if (ctrl.initialized) {
            ConnectivityManager cm =
                    (ConnectivityManager) ctrl.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            networkAvailable = activeNetwork != null && activeNetwork.isConnected();
        }

        if (networkAvailable) {
            this.context = new WeakReference<Context>(context);
            // The activity is kept in a field so the listeners below can finish it later.
            activity = (DioActivity) context;
            try {
                parseMediaFile();
                renderAdComponents();
                activity.setBackEnabled(false);

                // hook callbacks to player
                this.player.completionListeners.add(new VideoPlayer.OnCompletionListener() {
                    @Override
                    public void onComplete() {
                        if (eventListener != null) {
                            eventListener.onAdCompleted(VastInterstitial.this);
                        }
                        // The activity is finished 1500 ms after the completion callback, posted
                        // on the calling thread's looper, and activity is checked for null again
                        // when the delay ends.
                        Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        };

                        Handler mHandler = new Handler();
                        mHandler.postDelayed(mRunnable, 1500);
                    }
                });
                this.player.skipListeners.add(new VideoPlayer.OnSkipListener() {
                    @Override
                    public void onSkip() {
                        // A skip finishes the activity at once, with no delay.
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                // player view
                View view = this.player.view;
                view.setBackgroundColor(Color.BLACK);
                activity.setContentView(view);

                this.player.timeout = 5;
                // A timeout from the player is reported to errorListener as a player error.
                this.player.timeoutListeners.add(new VideoPlayer.OnTimeoutListener() {
                    @Override
                    public void onTimeout() {
                        errorListener.onPlayerError(player);
                    }
                });

                this.player.startListeners.add(new VideoPlayer.OnStartListener() {
                    @Override
                    public void onStart() {
                        // The impression is recorded when playback starts, not when the activity
                        // opens.
                        markImpressed();
                    }
                });
                activity.setOnRestartListener(new DioGenericActivity.OnRestartListener() {
                    @Override
                    public void onRestart() {
                        // On restart of an ad that is not closing, the player view is set as
                        // content again and a click with an empty URL is recorded.
                        if( !isClosing){
                            activity.setContentView(player.view);
                            onClicked("");
                        }
                    }
                });

                // The OM loaded event is sent before playback begins.
                triggerOmLoadedEvent();
                this.player.start(Uri.parse(url), duration);
            } catch (DioSdkInternalException e) {
                e.printStackTrace();
                // A parse or component failure finishes the error listener's owner activity when
                // an error listener exists.
                if (this.errorListener != null) {
                    ((DioGenericActivityErrorListener) this.errorListener).owner.finish();
                }
            }
        } else {
            ((DioGenericActivityErrorListener) this.errorListener).owner.finish();
        }
    }
}
