package com.tordato.countryradios.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.tordato.countryradios.screens.ListScreens;
import com.tordato.countryradios.screens.SplashActivity;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** Deep links (countryradios://...) and the launch extra that carries one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListScreens.RecordingController.class)
public class MainActivityLinksTest {

    @Rule
    public final ListScreens.ContentStub stub = new ListScreens.ContentStub();

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void aRadioLinkStartsTheAppThenPlaysTheStationAndAddsItToTheFavourites() throws Exception {
        // The link has to resolve to the splash screen, not the main one, so an outside tap goes
        // through the splash first; the same intent is then handed to the main screen.
        Intent intent = link("countryradios://radio/1002?add_favorite=1");
        assertEquals(SplashActivity.class.getName(),
                DataTestSupport.context().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // the station is in the database from an earlier sync
        DaoSession session = DataTestSupport.openDatabase();
        // The link carries only the id 1002, so the station must already be stored for the play
        // command and for Radio.get at the end to find it.
        assertTrue(API.updateRadios(session, 0, "countryradios", "1.0", "tr_TR"));

        ListScreens.INSTANCE.openMain(intent, true);
        // The play command is sent asynchronously; waiting for it keeps the exact-list check below
        // from running too early.
        ListScreens.INSTANCE.waitUntil("the play command", () -> !ListScreens.INSTANCE.sentCommands().isEmpty());
        // Exactly one command: a second play or a missing one fails the equality.
        assertEquals(List.of("COMMAND_PLAY_NEW_ITEM Radio:1002 null"), ListScreens.INSTANCE.sentCommands());
        assertTrue(UserSelectedEntity.isFavorite(session, Radio.get(session, 1002)));
    }

    @Test
    public void eachLinkFormOpensItsScreen() {
        MainActivity main = ListScreens.INSTANCE.openMain(null, true);

        main.onNewIntent(link("countryradios://tab/podcasts"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_podcasts, main.getNavController().getCurrentDestination().getId());

        main.onNewIntent(link("countryradios://tab/home/top"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        // The path segment after "home" ("top") reaches the view model as the home tab's section.
        assertEquals(new MainActivityViewModel.UserAction.DeeplinkSelectHomeTab("top"), main.getViewModel().getUserActions().getValue());

        main.onNewIntent(link("countryradios://tab/stations"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.stationsFragment, main.getNavController().getCurrentDestination().getId());

        main.onNewIntent(link("countryradios://podcasts/502"));
        // This link has to load podcast 502 before it navigates, so it is waited on rather than
        // settled with a single idle.
        ListScreens.INSTANCE.waitUntil("the podcast", () -> main.getNavController().getCurrentDestination().getId() == R.id.podcastDetailFragment);
        Podcast podcast = (Podcast) main.getNavController().getCurrentBackStackEntry().getArguments().getSerializable("argPodcast");
        assertEquals("Türkü Sohbetleri", podcast.getTitle().toString());

        // a push message's link, in the launch extras
        main.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_DEEPLINK, "countryradios://tab/nationals"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        // A home-tab link with no section segment gives a DeeplinkSelectHomeTab of null.
        assertEquals(new MainActivityViewModel.UserAction.DeeplinkSelectHomeTab(null), main.getViewModel().getUserActions().getValue());

        // malformed or unknown links are left alone
        main.onNewIntent(link("countryradios://radio/abc"));
        main.onNewIntent(link("countryradios://tab/unknown"));
        main.onNewIntent(link("countryradios://settings"));
        AppHost.idle(Duration.ZERO);
        assertEquals(R.id.tab_home, main.getNavController().getCurrentDestination().getId());
        assertTrue(ListScreens.INSTANCE.sentCommands().isEmpty());
    }
}
