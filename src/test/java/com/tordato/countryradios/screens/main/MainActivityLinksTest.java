package com.tordato.countryradios.screens.main;

import static com.tordato.countryradios.screens.main.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.SplashActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubserver.ContentApiStub;

/** Deep links (countryradios://...) and the launch extra that carries one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaServiceProbe.RecordingController.class)
public class MainActivityLinksTest {

    private ContentApiStub stub;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        session = ScreenTestSupport.catalogue();
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aRadioLinkStartsTheAppThenPlaysTheStationAndAddsItToTheFavourites() throws Exception {
        Intent intent = link("countryradios://radio/1002?add_favorite=1");
        assertEquals(SplashActivity.class.getName(),
                DataTestSupport.context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        MediaServiceProbe.install();
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        AppHost.runStartedServices(20_000);
        AppHost.idle(Duration.ofSeconds(2));
        assertTrue(AppHost.openStartedActivity() instanceof MainActivity);
        waitUntil(() -> !MediaServiceProbe.commands.isEmpty());
        assertEquals(List.of("COMMAND_PLAY_NEW_ITEM Radio:1002 null"), MediaServiceProbe.commands);
        assertTrue(UserSelectedEntity.isFavorite(session, Radio.get(session, 1002)));
    }

    @Test
    public void eachLinkFormOpensItsScreen() throws Exception {
        MainActivity main = ScreenTestSupport.openMain();
        ScreenTestSupport.emptyPagesForOtherScreens(main);

        main.onNewIntent(link("countryradios://tab/podcasts"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_podcasts, main.getNavController().getCurrentDestination().getId());

        main.onNewIntent(link("countryradios://tab/home/top"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        assertEquals(new MainActivityViewModel.UserAction.DeeplinkSelectHomeTab("top"), main.getViewModel().getUserActions().getValue());

        main.onNewIntent(link("countryradios://tab/stations"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.stationsFragment, main.getNavController().getCurrentDestination().getId());

        main.onNewIntent(link("countryradios://podcasts/502"));
        waitUntil(() -> main.getNavController().getCurrentDestination().getId() == R.id.podcastDetailFragment);
        Podcast podcast = (Podcast) main.getNavController().getCurrentBackStackEntry().getArguments().getSerializable("argPodcast");
        assertEquals("Türkü Sohbetleri", podcast.getTitle().toString());

        // a push message's link, in the launch extras
        main.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_DEEPLINK, "countryradios://tab/nationals"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        assertEquals(new MainActivityViewModel.UserAction.DeeplinkSelectHomeTab(null), main.getViewModel().getUserActions().getValue());

        // malformed or unknown links are left alone
        main.onNewIntent(link("countryradios://radio/abc"));
        main.onNewIntent(link("countryradios://tab/unknown"));
        main.onNewIntent(link("countryradios://settings"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        assertTrue(MediaServiceProbe.commands.isEmpty());
    }
}
