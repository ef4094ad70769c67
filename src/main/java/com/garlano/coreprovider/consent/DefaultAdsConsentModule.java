/*
 * Backs the ads consent module with the Google consent SDK's shared ConsentInformation object.
 * Construction starts an asynchronous consent-info update for the single given publisher ID and
 * only logs its outcome. The overrides answer the EEA question and record the user's choice
 * through that same object.
 */
package com.garlano.coreprovider.consent;

import android.content.Context;
import android.util.Log;

import com.garlano.coreprovider.test.AdMobTestDevices;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

public class DefaultAdsConsentModule extends AdsConsentModule {
    /**
     * Uses the parent class's simple name, so log lines from this subclass appear under the
     * AdsConsentModule tag.
     */
    public static final String TAG = AdsConsentModule.class.getSimpleName();
    public ConsentInformation information;

    public DefaultAdsConsentModule(Context context, String publisherId) {
        super(context);
        information = ConsentInformation.getInstance(context);
        information.requestConsentInfoUpdate(new String[]{publisherId},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        Log.d(TAG, "Updated ConsentInfo");
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        Log.e(TAG, "Failed to update ConsentInfo: " + errorDescription);
                    }
                });
    }

    /**
     * Registers each AdMob test device and forces the debug geography to outside the EEA, so
     * consent checks on those devices behave as if the user were outside the EEA.
     */
    private void testConsentGeography(Context context) {
        for (String deviceId : AdMobTestDevices.INSTANCE.getTestDevices()) {
            information.addTestDevice(deviceId);
        }
        information.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
    }

    @Override
    public boolean isUserInsideEea() {
        // Because the check includes unknown locations, a device whose location has not been
        // resolved counts as inside the EEA.
        return information.isRequestLocationInEeaOrUnknown();
    }

    @Override
    public void onConsentAccepted() {
        // Acceptance maps to PERSONALIZED ads, and rejection maps to NON_PERSONALIZED.
        information.setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Override
    public void onConsentRejected() {
        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }
}
