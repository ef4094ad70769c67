// Stand-in for the Google consent library (com.google.ads.consent, not served): the consent state of the process. There is no
// consent server here, so whether the request comes from the EEA is known only from a debug
// geography; otherwise the update fails and the location stays unknown, which counts as inside
// the EEA. Answers arrive on the main thread. Only the members the app calls.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class ConsentInformation {
    private static ConsentInformation instance;

    private final Context application;
    private final List<String> testDevices = new ArrayList<>();
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    private Boolean inEea;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation(Context application) {
        this.application = application;
    }

    /** One consent state per application. */
    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public void setDebugGeography(DebugGeography geography) {
        debugGeography = geography;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub fails whenever no debug geography is set and ignores the test devices. The
            // library asks its server and applies debug geography only on test devices.
            if (debugGeography == DebugGeography.DEBUG_GEOGRAPHY_DISABLED) {
                listener.onFailedToUpdateConsentInfo("Consent stand-in: no consent server");
                return;
            }
            inEea = debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
            listener.onConsentInfoUpdated(consentStatus);
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEea == null || inEea;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }
}
