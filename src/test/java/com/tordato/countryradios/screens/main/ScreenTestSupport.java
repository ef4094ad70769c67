package com.tordato.countryradios.screens.main;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.navigation.fragment.NavHostFragment;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper for the main screen's screens: the stub's catalogue in the database, the main screen, waiting. */
public class ScreenTestSupport {

    /** The app's database with the content stub's catalogue. */
    public static DaoSession catalogue() {
        DataTestSupport.openDatabase();
        DaoSession session = MyApplication.getInstance().getDaoSession();
        API.updateRadios(session, 0, AppSettingsManager.getInstance().getAppCodename(), "1.0", "tr_TR");
        return session;
    }

    /** The main screen (with Picasso's provider), its screens' binds to the media service answered by {@link MediaServiceProbe}. */
    public static MainActivity openMain() {
        MediaServiceProbe.install();
        // the ad manager is set up by the splash, the app's first screen
        AdManager.getInstance().onCreate(Robolectric.buildActivity(Activity.class).create().get());
        // as the system creates the manifest's providers: Picasso takes its context from its own
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle(Duration.ZERO);
        return activity;
    }

    /** Other issues' screens, not all in the build yet: they open as empty pages, so a test sees where the app went. */
    public static void emptyPagesForOtherScreens(MainActivity activity) {
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
                return OTHER_SCREENS.contains(className) ? new Fragment() : super.instantiate(classLoader, className);
            }
        });
    }

    private static final List<String> OTHER_SCREENS = List.of(
            "com.tordato.countryradios.screens.podcasts.PodcastDetailFragment",
            "com.tordato.countryradios.screens.podcasts.PodcastsListFragment",
            "com.tordato.countryradios.screens.stations.StationsFragment");

    /** Runs the main thread until the condition holds (background work posts its results there). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            AppHost.idle(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    /** The screen the navigation host shows. */
    public static Fragment shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static boolean shows(View root) {
        return root != null && root.isShown();
    }
}
