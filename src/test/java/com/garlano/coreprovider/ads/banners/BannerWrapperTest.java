package com.garlano.coreprovider.ads.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlano.coreprovider.ads.banners.factory.HuaweiBannerFactory;
import com.garlano.coreprovider.ads.factories.AdsConfiguration;
import com.garlano.coreprovider.consent.DefaultAdsConsentModule;
import com.google.android.gms.ads.AdView;
import com.huawei.hms.ads.banner.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Drives BannerWrapper on Robolectric's main looper, so each test runs posted loads with idle()
 * before it asserts.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerWrapperTest {
    private Activity activity;
    private FrameLayout slot;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slot = new FrameLayout(activity);
        // The slot is the activity's content view, so the banner views it receives are attached to
        // a window.
        activity.setContentView(slot);
    }

    /** The networks in AdsUseCaseImpl's banner order; a null unit id is a network without one. */
    private BannerWrapper wrapper(String premiumUnit, String admobUnit, String huaweiSlot) {
        // The second factory argument sets the order the networks are tried in. A null unit id
        // makes that network fail, which the all-null test relies on.
        List<AdsConfiguration> configurations = Arrays.asList(
                new AdsConfiguration("admob_premium", 0, premiumUnit),
                new AdsConfiguration("admob", 0, admobUnit),
                new AdsConfiguration("huawei", 1, huaweiSlot));
        HuaweiBannerFactory factory = new HuaweiBannerFactory(configurations, Arrays.asList("admob_premium", "admob", "huawei"));
        // The periodic restart is kept at 120 s so it can't be mistaken for the 20 s retry the
        // failure tests measure.
        BannerDynamicParameters restartEvery120s = () -> 120_000L;
        return new BannerWrapper(factory, () -> Arrays.asList("radio"), restartEvery120s,
                new DefaultAdsConsentModule(activity, "pub-test"));
    }

    private View shownBanner() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, slot.getVisibility());
        // Exactly one child: a banner that loads replaces the slot's content instead of stacking
        // onto it.
        assertEquals(1, slot.getChildCount());
        return slot.getChildAt(0);
    }

    @Test
    public void bannerSlotShowsTheFirstNetworkThatLoads() {
        // With no premium unit, admob_premium fails first and the slot falls through to admob.
        BannerWrapper banners = wrapper(null, "admob-banner-unit", "huawei-banner-slot");
        banners.onCreate();
        banners.onStart(activity, slot);

        View banner = shownBanner();
        assertTrue(banner instanceof AdView);
        assertTrue(((TextView) ((AdView) banner).getChildAt(0)).getText().toString().startsWith("Ad: AdMob banner"));
        assertEquals("admob", banners.mBanner.getType());
        assertEquals(0, banners.mCurrentType);
    }

    @Test
    public void remoteOrderPutsHuaweiFirstAndUnknownOrdersFallBack() {
        BannerWrapper banners = wrapper("admob-banner-premium-unit", "admob-banner-unit", "huawei-banner-slot");
        // The order is set before onStart, so the very first load already follows it.
        // admob_premium isn't listed here.
        banners.mBannerFactory.setCurrentNetworksOrder(Arrays.asList("huawei", "admob"));
        banners.onStart(activity, slot);
        assertTrue(shownBanner() instanceof BannerView);

        // One unknown name rejects the whole order, and the factory goes back to its default
        // order.
        banners.mBannerFactory.setCurrentNetworksOrder(Arrays.asList("huawei", "unknown"));
        assertEquals(Arrays.asList("admob_premium", "admob", "huawei"), banners.mBannerFactory.getCurrentNetworksOrder());
    }

    @Test
    public void aFullRoundOfFailuresHidesTheSlotAndRetriesAfter20Seconds() {
        BannerWrapper banners = wrapper(null, null, null);
        banners.onStart(activity, slot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());

        // The first network is tried again 20 s later (the periodic restart comes at 120 s).
        long retryIn = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        // The lower bound leaves about a second for time that passed while the failures ran, so
        // the test stays stable.
        assertTrue(retryIn > 19_000L && retryIn <= 20_000L);
        // After a full failed round, the wrapper points back at the first network in the order.
        assertEquals("admob_premium", banners.mBanner.getType());
    }

    @Test
    public void networksTheFactoryCannotMakeAreRetriedAfter20SecondsWithoutLooping() {
        // Neither configuration has a type this factory can build.
        List<AdsConfiguration> unsupported = Arrays.asList(
                new AdsConfiguration("admob", 9, "admob-banner-unit"),
                new AdsConfiguration("huawei", 9, "huawei-banner-slot"));
        BannerWrapper banners = new BannerWrapper(new HuaweiBannerFactory(unsupported, Arrays.asList("admob", "huawei")),
                () -> Arrays.asList("radio"), () -> 120_000L, new DefaultAdsConsentModule(activity, "pub-test"));
        banners.onStart(activity, slot);
        shadowOf(Looper.getMainLooper()).idle();
        // idle() returns at all only if these failures don't reschedule at once. An immediate
        // retry would keep the looper busy forever.
        assertEquals(0, slot.getChildCount());

        long retryIn = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(retryIn > 19_000L && retryIn <= 20_000L);
    }

    @Test
    public void stopRemovesTheBannerAndItsLateAnswer() {
        // Only admob has a unit, so a load is still in flight when onStop runs.
        BannerWrapper banners = wrapper(null, "admob-banner-unit", null);
        banners.onStart(activity, slot);
        banners.onStop();
        // idle() delivers the late load result after the stop. It must neither add a view nor
        // bring back mBanner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, slot.getChildCount());
        assertEquals(null, banners.mBanner);
    }
}
