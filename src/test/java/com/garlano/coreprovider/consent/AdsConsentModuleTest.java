package com.garlano.coreprovider.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the DefaultAdsConsentModule on the application context.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withAnUnknownLocationOnlyARejectionTurnsOffPersonalisedAds() {
        AdsConsentModule consent = new DefaultAdsConsentModule(context, "pub-test");
        // idle() lets the location lookup finish. Without a debug geography, the user counts as
        // inside the EEA.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent.isUserInsideEea());
        assertFalse(consent.arePersonalizedAdsDisabled());

        List<String> heard = new ArrayList<>();
        consent.addListener(new AdsConsentListener() {
            @Override
            public void onConsentAccepted() {
                heard.add("accepted");
            }

            @Override
            public void onConsentRejected() {
                // Listeners see the consent state already stored when they are called, so this
                // records false.
                heard.add("rejected:" + consent.hasUserConsentedPersonalizedAds());
            }
        });
        consent.consentRejected();
        assertTrue(consent.arePersonalizedAdsDisabled());

        consent.consentAccepted();
        assertFalse(consent.arePersonalizedAdsDisabled());
        // Listeners are called in the order the events happened. Accepting after rejecting turns
        // personalised ads back on.
        assertEquals(List.of("rejected:false", "accepted"), heard);
    }

    @Test
    public void outsideTheEeaARejectionKeepsPersonalisedAds() {
        // The debug geography is set before the module is built, so its first lookup sees a
        // location outside the EEA.
        ConsentInformation.getInstance(context).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        AdsConsentModule consent = new DefaultAdsConsentModule(context, "pub-test");
        shadowOf(Looper.getMainLooper()).idle();
        consent.consentRejected();
        assertFalse(consent.isUserInsideEea());
        assertFalse(consent.arePersonalizedAdsDisabled());
    }

    @Test
    public void acceptingOutsideTheEeaStoresNothing() {
        AdsConsentModule consent = new DefaultAdsConsentModule(context, "pub-test");
        consent.consentRejected();
        // Accepting outside the EEA stores no consent, so the earlier rejection stays in force.
        consent.consentAcceptedOutsideEEA();
        assertFalse(consent.hasUserConsentedPersonalizedAds());
        assertTrue(consent.arePersonalizedAdsDisabled());
    }
}
