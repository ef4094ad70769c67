/*
 * Keeps Open Measurement state in a lazily created singleton. init activates the measurement
 * library once, creates the partner and reads the bundled measurement script into omSdkScript.
 * impressionOccured and callVideoEvent then report events for the session or video events passed
 * in, logging or printing the exceptions the library throws instead of letting them reach the
 * caller.
 */
package io.display.sdk.ads.components;

import android.content.Context;
import android.util.Log;

import com.huawei.hianalytics.abc.abc.cde;
import com.iab.omid.library.displayio.Omid;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.Partner;
import com.iab.omid.library.displayio.adsession.a;
import com.iab.omid.library.displayio.adsession.video.VideoEvents;

import io.display.sdk.ads.tools.Utils;

import java.io.InputStream;
import java.nio.charset.Charset;

public class OmController {
    public String omSdkScript;
    /**
     * Created on the first call to getInstance and reused after that.
     */
    public static OmController instance;
    public Partner partner;
    public boolean activated;

    /**
     * Singleton
     * @return OmController instance
     */
    public static OmController getInstance() {
        if (OmController.instance == null) instance = new OmController();
        return OmController.instance;
    }

    /**
     * Method to init Open Measurement SDK.
     * In this method we are activate Open Measurement SDK, create a Partner and load the OM SDK script.
     */
    public void init(Context context) {
        try {
            // Runs only when the library is not yet active, so later calls leave partner and
            // omSdkScript as they were.
            if (!Omid.isActive()) {
                Omid.a.a();
                activated = Omid.activateWithOmidApiVersion("1.2.2-Displayio", context.getApplicationContext());
                // When activation fails, partner and omSdkScript stay unset and the failure is
                // logged.
                if(!activated) {
                    Log.e("io.display.sdk.ads", "Open Measurement SDK failed to activate");
                    return;
                }
                partner = Partner.createPartner(
                        "Displayio",
                        "2.0.1.0"
                );
                // Reads the script from the classpath resource and decodes it as UTF-8.
                InputStream in = OmController.class.getResourceAsStream("/scripts/omsdk-v1.js");
                omSdkScript = Utils.getStringFromStream(in, Charset.forName("UTF-8"));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send Open Measurement impression occurred event.
     */

    public void impressionOccured(a adSession) {
        // A null session is ignored without logging.
        if(adSession == null) return;

        try {
            // Builds an event sender for the session and reports one impression; bad arguments or
            // state are printed, not thrown.
            AdEvents ev = AdEvents.createAdEvents(adSession);
            ev.impressionOccurred();
            Log.i("io.display.sdk.ads", "OM impression");
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send some video event calls to Open Measurement SDK.
     */
    public void callVideoEvent(VideoEvents videoEvents, String event, VideoPlayer videoPlayer) {
        try {
            // Event names outside these cases do nothing; only "start", "mute" and "unmute" read
            // videoPlayer, so it may be null for the others.
            switch (event) {
                case "complete":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'complete'");
                    // The quartile, pause, resume and complete cases all make the same two calls
                    // and differ only in the event name they pass on.
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("complete");
                    break;
                case "pause":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'pause'");
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("pause");
                    break;
                case "resume":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'resume'");
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("resume");
                    break;
                case "start":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'start' with volume " + videoPlayer.getVolumeLevel());
                    // Passes the player's duration as a float together with its current volume.
                    videoEvents.start((float) videoPlayer.getDuration(), videoPlayer.getVolumeLevel());
                    break;
                case "firstQuartile":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'firstQuartile'");
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("firstQuartile");
                    break;
                case "midpoint":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'midpoint'");
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("midpoint");
                    break;
                case "thirdQuartile":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'thirdQuartile'");
                    cde.c(videoEvents.a);
                    videoEvents.a.e_3.a("thirdQuartile");
                    break;
                case "skip":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'skip'");
                    cde.c(videoEvents.a);
                    // "skip" is passed on as "skipped".
                    videoEvents.a.e_3.a("skipped");
                    break;
                case "unmute":
                // Mute and unmute both report the player's volume level as it is at the time of
                // the call.
                case "mute":
                    Log.i("io.display.sdk.ads", "OM triggering video event 'volume change' with value " + videoPlayer.getVolumeLevel());
                    videoEvents.volumeChange(videoPlayer.getVolumeLevel());
                    break;
            }
        } catch (IllegalStateException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage());
        }
    }
}
