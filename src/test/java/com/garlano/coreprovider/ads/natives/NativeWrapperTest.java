package com.garlano.coreprovider.ads.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.garlano.coreprovider.ads.factories.AdsConfiguration;
import com.garlano.coreprovider.ads.natives.data.NativeAdData;
import com.garlano.coreprovider.ads.natives.factory.HuaweiNativeAdsFactory;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.huawei.hms.ads.nativead.NativeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.reactivex.observers.TestObserver;

/**
 * The AdMob configuration is copied under the premium name, so both AdMob entries share one unit.
 * With a null unit, both fail.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeWrapperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** As AdsUseCaseImpl builds it: the AdMob unit also under the premium name, tried in the banner order. */
    private NativeWrapper wrapper(String admobUnit, String huaweiSlot) {
        AdsConfiguration admob = new AdsConfiguration("admob", 0, admobUnit);
        return new NativeWrapper(new HuaweiNativeAdsFactory(
                Arrays.asList(admob, admob.copy("admob_premium", 0, admobUnit), new AdsConfiguration("huawei", 1, huaweiSlot)),
                Arrays.asList("admob_premium", "admob", "huawei")));
    }

    private static TestObserver<NativeAdRequest.LoadSuccess> load(NativeWrapper wrapper, Activity activity) {
        // The subscription is made before idle(), so the observer records whatever the load emits
        // while the looper runs.
        TestObserver<NativeAdRequest.LoadSuccess> observer = wrapper.loadAd(activity, true).test();
        shadowOf(Looper.getMainLooper()).idle();
        return observer;
    }

    @Test
    public void theFirstNetworkWithAnAdFillsTheSlot() {
        TestObserver<NativeAdRequest.LoadSuccess> observer = load(wrapper("admob-native-unit", "huawei-native-slot"), activity);
        observer.assertValueCount(1);
        NativeAdRequest.LoadSuccess ad = observer.values().get(0);
        assertTrue(ad.getNativeRootView() instanceof UnifiedNativeAdView);
        // These are the placeholder values the test AdMob native ad carries.
        assertEquals("Placeholder ad", ad.getData().getHeadline());
        assertTrue(ad.getData().getAdIcon() instanceof NativeAdData.AdIconContainer.AdIconDrawable);
        assertTrue(ad.getData().getEnableMediaView());
    }

    @Test
    public void failingNetworksAreSkippedAndNoAdCompletesEmpty() {
        // Both AdMob entries fail on the null unit, so huawei fills the slot.
        TestObserver<NativeAdRequest.LoadSuccess> huawei = load(wrapper(null, "huawei-native-slot"), activity);
        huawei.assertValueCount(1);
        assertTrue(huawei.values().get(0).getNativeRootView() instanceof NativeView);

        TestObserver<NativeAdRequest.LoadSuccess> none = load(wrapper(null, null), activity);
        // When no network has an ad, the request completes with no value and no error.
        none.assertComplete();
        none.assertNoValues();
    }

    @Test
    public void anUnknownNetworkInTheOrderIsSkipped() {
        AdsConfiguration huawei = new AdsConfiguration("huawei", 1, "huawei-native-slot");
        // "other" comes first in the order but has a type the factory doesn't know, so it is
        // skipped, not treated as a failure.
        NativeWrapper wrapper = new NativeWrapper(new HuaweiNativeAdsFactory(
                Arrays.asList(huawei, new AdsConfiguration("other", 7, "unit")), Arrays.asList("other", "huawei")));
        load(wrapper, activity).assertValueCount(1);
    }
}
