/*
 * Tests, under Robolectric, how InterstitialWrapper loads an interstitial through a factory of ad
 * networks and decides, on each forceShowInterstitial call, whether to show it. It shows after
 * enough interactions (Zapping) or once the timed gap has passed (Timer), and not within the gap
 * after the last dismissed ad or before the time to the first one. Each test starts a wrapper on a
 * fresh activity and runs the main looper so loading finishes. It reads the outcome from the
 * latest dialog, the wrapper's state fields and the AdPreferencesUseCase values, which the test
 * seeds and the wrapper reads and updates.
 */
package com.garlano.coreprovider.ads.interstitials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.garlano.coreprovider.ads.AdKeywordsProvider;
import com.garlano.coreprovider.ads.factories.AdsConfiguration;
import com.garlano.coreprovider.ads.interstitials.factory.HuaweiInterstitialFactory;
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory;
import com.garlano.coreprovider.consent.DefaultAdsConsentModule;
import com.garlano.coreprovider.preferences.AdPreferencesUseCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialWrapperTest {
    private Activity activity;
    /**
     * The test writes timestamps and click counts into the same preferences object that the
     * wrapper reads, so seeding it chooses which showing rule applies.
     */
    private AdPreferencesUseCase preferences;

    /** AdManager's values without remote config: 600 s to the first one, 3 interactions, 120 s apart. */
    private final InterstitialDynamicParameters parameters = new InterstitialDynamicParameters() {
        @Override
        public long getTimeToFirstInterstitialMillis() {
            return 600_000L;
        }

        @Override
        public long getTimeBetweenInterstitialsMillis() {
            return 120_000L;
        }

        @Override
        public int getClicksNeededForZappingInterstitial() {
            return 3;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        preferences = new AdPreferencesUseCase(activity);
    }

    /**
     * AdMob has priority 0 and Huawei has 1. The last test expects a null unit or slot to leave
     * that network without an ad, so passing null picks which network ends up loaded.
     */
    private InterstitialWrapper startedWrapper(String admobUnit, String huaweiSlot) {
        HuaweiInterstitialFactory factory = new HuaweiInterstitialFactory(Arrays.asList(
                new AdsConfiguration("admob", 0, admobUnit),
                new AdsConfiguration("huawei", 1, huaweiSlot)), Arrays.asList("admob", "huawei"));
        InterstitialWrapper wrapper = new InterstitialWrapper(factory, () -> null, parameters,
                new DefaultAdsConsentModule(activity, "pub-test"), preferences);
        // onCreate and then onStart start the load, and idling the looper runs its queued
        // callbacks so that callers can assert Loaded straight away.
        wrapper.onCreate();
        wrapper.onStart(activity);
        idle();
        return wrapper;
    }

    private static void idle() {
        // Runs every task already queued on the main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean adShowing() {
        // An ad counts as showing only when the most recent dialog exists and is still up; there
        // is none if nothing was shown in this test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void zappingInterstitialShowsAtTheThirdInteractionAndReloadsWhenClosed() {
        InterstitialWrapper wrapper = startedWrapper("admob-interstitial-unit", "huawei-interstitial-slot");
        assertEquals(InterstitialWrapper.LoadingState.Loaded, wrapper.mLoadingState);

        // With 3 interactions needed, the first two calls only count. The third reaches 3, shows
        // the ad with origin Zapping and resets the stored count to 0.
        wrapper.forceShowInterstitial();
        wrapper.forceShowInterstitial();
        assertTrue(!adShowing());
        wrapper.forceShowInterstitial();
        assertTrue(adShowing());
        assertEquals(InterstitialBase.Origin.Zapping, wrapper.mInterstitial.getOrigin());
        assertEquals(0, preferences.getZappingClickCount());

        // Saved so the test can check that closing a zapping ad stamps only the general dismissal
        // time and leaves the timer's timestamp alone.
        long timedBefore = preferences.getTimestampForLastTimedInterstitialDismissed();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(System.currentTimeMillis() - preferences.getTimestampForLastInterstitialDismissed() < 5_000L);
        assertEquals(timedBefore, preferences.getTimestampForLastTimedInterstitialDismissed());
        // After the dismissal and an idle, a new ad has loaded again.
        assertEquals(InterstitialWrapper.LoadingState.Loaded, wrapper.mLoadingState);
    }

    @Test
    public void everyRequestWithin120SecondsOfTheLastAdIsDropped() {
        InterstitialWrapper wrapper = startedWrapper("admob-interstitial-unit", null);
        // A dismissal 60 s ago is inside the 120 s gap, so even 5 stored clicks, above the 3
        // needed, show nothing. The unchanged timestamp confirms that no ad was shown and closed.
        long dismissed = System.currentTimeMillis() - 60_000L;
        preferences.setTimestampForLastInterstitialDismissed(dismissed);
        preferences.setZappingClickCount(5);

        wrapper.forceShowInterstitial();
        wrapper.forceShowInterstitial();
        assertTrue(!adShowing());
        assertEquals(dismissed, preferences.getTimestampForLastInterstitialDismissed());
    }

    @Test
    public void aLateAnswerFromAnAdThatTheRetryDroppedIsIgnored() {
        // The fake ads never answer by themselves; each load keeps its listener here so the test
        // can answer it later and in any order.
        List<InterstitialListener> loads = new ArrayList<>();
        InterstitialFactory factory = new InterstitialFactory(
                Arrays.asList(new AdsConfiguration("admob", 0, "unit")), Arrays.asList("admob")) {
            @Override
            public InterstitialBase createInterstitial(String type, Activity activity, AdKeywordsProvider provider) {
                return new InterstitialBase(type, activity, provider) {
                    @Override
                    public void destroy() { }

                    @Override
                    public void load(boolean npaEnabled, InterstitialListener listener) {
                        loads.add(listener);
                    }

                    @Override
                    public boolean show() {
                        return true;
                    }
                };
            }
        };
        InterstitialWrapper wrapper = new InterstitialWrapper(factory, () -> null, parameters,
                new DefaultAdsConsentModule(activity, "pub-test"), preferences);
        wrapper.onStart(activity);
        // the first ad is still loading when the retry timer starts over with a new one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialWrapper.RETRY_TIME));
        assertEquals(2, loads.size());

        // Success and then error from the dropped first ad both leave the state at Loading; only
        // the current ad's answer counts.
        loads.get(0).onLoadSuccess();
        loads.get(0).onLoadError();
        assertEquals(InterstitialWrapper.LoadingState.Loading, wrapper.mLoadingState);
        loads.get(1).onLoadSuccess();
        assertEquals(InterstitialWrapper.LoadingState.Loaded, wrapper.mLoadingState);
    }

    @Test
    public void noAdBeforeTheTimeToTheFirstInterstitial() {
        InterstitialWrapper wrapper = startedWrapper("admob-interstitial-unit", null);
        // A first launch 60 s ago is short of the 600 s to the first interstitial, so even 10
        // clicks show nothing.
        preferences.setFirstLaunchTimestamp(System.currentTimeMillis() - 60_000L);
        preferences.setZappingClickCount(10);
        wrapper.forceShowInterstitial();
        assertTrue(!adShowing());

        // A first launch in the future (a changed clock) does not block it.
        preferences.setFirstLaunchTimestamp(System.currentTimeMillis() + 60_000L);
        // Here the time since first launch is negative, and the ad still shows.
        wrapper.forceShowInterstitial();
        assertTrue(adShowing());
    }

    @Test
    public void theTimerShowsOneWithoutEnoughInteractionsAndRestartsItself() {
        InterstitialWrapper wrapper = startedWrapper("admob-interstitial-unit", null);
        // The last timed ad closed 130 s ago, past the 120 s gap, so a single call with no clicks
        // shows one with origin Timer. Closing it stamps the timed timestamp with the current
        // time.
        preferences.setTimestampForLastTimedInterstitialDismissed(System.currentTimeMillis() - 130_000L);

        wrapper.forceShowInterstitial();
        assertTrue(adShowing());
        assertEquals(InterstitialBase.Origin.Timer, wrapper.mInterstitial.getOrigin());
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(System.currentTimeMillis() - preferences.getTimestampForLastTimedInterstitialDismissed() < 5_000L);
    }

    @Test
    public void aNetworkThatFailsGivesWayToTheNextAndAllFailingLeavesNothingLoaded() {
        InterstitialWrapper huaweiOnly = startedWrapper(null, "huawei-interstitial-slot");
        assertEquals(InterstitialWrapper.LoadingState.Loaded, huaweiOnly.mLoadingState);
        assertTrue(huaweiOnly.mInterstitial instanceof HuaweiInterstitial);
        // Destroyed before the next wrapper is built, so the two wrappers do not overlap.
        huaweiOnly.onDestroy();

        InterstitialWrapper none = startedWrapper(null, null);
        // With both ids null no network loads. Ten clicks then show nothing, set no origin for the
        // next ad, and no dialog is ever created.
        assertEquals(InterstitialWrapper.LoadingState.NotLoaded, none.mLoadingState);
        preferences.setZappingClickCount(10);
        none.forceShowInterstitial();
        assertTrue(!adShowing());
        assertEquals(InterstitialBase.Origin.None, none.mNextToShowOrigin);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
