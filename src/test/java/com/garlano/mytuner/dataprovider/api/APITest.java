package com.garlano.mytuner.dataprovider.api;

import static com.garlano.mytuner.dataprovider.DataTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.db.DatabaseManager;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;
import com.garlano.mytuner.dataprovider.db.objects.Setting;
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import stubserver.ContentApiStub;

@RunWith(RobolectricTestRunner.class)
public class APITest {

    private static final String APP = "countryradios";

    private ContentApiStub stub;
    private DaoSession session;

    @Before
    public void setUp() throws Exception {
        stub = DataTestSupport.startStub();
        session = DataTestSupport.openDatabase();
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private static List<String> titles(List<? extends NavigationEntityItem> items) {
        List<String> titles = new ArrayList<>();
        for (NavigationEntityItem item : items) {
            titles.add(item.getTitle(context()).toString());
        }
        return titles;
    }

    @Test
    public void updateRadiosStoresTheCatalogueTheAppReads() {
        // Timestamp 0 means no catalogue held yet; the stub's server timestamp, 1700000000, is
        // stored below.
        assertTrue(API.updateRadios(session, 0, APP, "1.0", "tr_TR"));

        Country turkey = Country.getByCountryCode(session, "TR");
        assertTrue(turkey.getUseStates());
        List<String> regions = new ArrayList<>();
        for (RadioList list : RadioList.getAllWithRadios(session)) {
            regions.add(list.getName());
        }
        // Regions keep the order the server sends: İstanbul before Ankara.
        assertEquals(List.of("İstanbul", "Ankara"), regions);
        assertEquals(List.of("Radyo Boğaziçi", "Türkü Radyo"), titles(Radio.getAllForRadioList(session, 11)));

        Radio radio = Radio.get(session, 1001);
        List<StreamWrapper> streams = radio.getUrls();
        assertEquals(2, streams.size());
        // Stream URLs are served against the stub's origin; stream ids here are the radio id
        // followed by one digit (1001 → 10011, 1002 → 10021).
        assertEquals(stub.getOrigin() + "/streams/10011", streams.get(0).getNextUnresolved().getSingleURL());
        assertEquals("İstanbul - 98.4", radio.getSubTitle(context()).toString());
        // The unavailable station 1004, "Kapalı Radyo", still appears in the top list.
        assertEquals(List.of("Radyo Boğaziçi", "Ankara Haber FM", "Türkü Radyo", "Kapalı Radyo"), titles(Radio.getTopForCountry(session, turkey.getId(), -1)));
        assertTrue(Radio.get(session, 1004).isStatusUnavailable());

        assertEquals(1700000000L, (long) Setting.getLongSetting(session, API.SETTING_SERVER_TIMESTAMP, 0L));
        assertEquals("tr_TR", Setting.getStringSetting(session, API.SETTING_CURRENT_LOCALE));
        // with a filled catalogue the next start keeps the database
        String path = context().getDatabasePath(DatabaseManager.DATABASE_NAME).getAbsolutePath();
        // NO_ERRORS here, against TABLE_RADIO_MISSING for the shipped database without a
        // catalogue.
        assertEquals(DatabaseManager.ErrorCode.NO_ERRORS, DatabaseManager.shouldCopyDb(path));
    }

    @Test
    public void anUpToDateCatalogueChangesNothingAndAFailedUpdateStoresNothing() {
        assertTrue(API.updateRadios(session, 0, APP, "1.0", "tr_TR"));
        // Passing the stored server timestamp still succeeds and leaves the five radios as they
        // were.
        assertTrue(API.updateRadios(session, 1700000000L, APP, "1.0", "tr_TR"));
        assertEquals(5, Radio.getAll(session).size());

        // The radios are emptied and a marker value stored, so a failed update is seen to write
        // nothing.
        session.getGDAORadioDao().deleteAll();
        Setting.setSetting(session, API.SETTING_LAST_RECEIVED, "7");
        DataTestSupport.serverDown();
        assertFalse(API.updateRadios(session, 0, APP, "1.0", "en_US"));
        assertEquals(0, Radio.getAll(session).size());
        assertEquals("7", Setting.getStringSetting(session, API.SETTING_LAST_RECEIVED));
        // The stored locale stays tr_TR although en_US was asked for.
        assertEquals("tr_TR", Setting.getStringSetting(session, API.SETTING_CURRENT_LOCALE));
    }

    @Test
    public void searchFindsTheStoredStationsAndThePodcasts() {
        API.updateRadios(session, 0, APP, "1.0", "tr_TR");

        // "turku" without diacritics matches "Türkü".
        API.SearchResults results = API.search2(session, "turku", APP, "TR", "tr_TR");
        assertEquals(List.of("Türkü Radyo"), titles(results.stations));
        assertEquals(List.of("Türkü Sohbetleri"), titles(results.podcasts));

        API.RemoteSearchResults remote = API.search2("radyo", APP, "TR", "tr_TR", "uuid-1");
        assertEquals("uuid-1", remote.searchUuid);
        assertEquals(List.of(1001L, 1003L, 1004L), remote.stations);
        // No match gives an empty list; a failed request gives null from this method.
        assertTrue(API.search(session, "jazz", APP, "TR", "tr_TR").isEmpty());

        DataTestSupport.serverDown();
        assertNull(API.search(session, "radyo", APP, "TR", "tr_TR"));
        // The local search2 keeps an empty station list when the server is down, while the remote
        // search2 gives null.
        assertTrue(API.search2(session, "radyo", APP, "TR", "tr_TR").stations.isEmpty());
        assertNull(API.search2("radyo", APP, "TR", "tr_TR", null));
    }

    @Test
    public void favouritesSyncSendsTheQueueAndImportsTheServersList() {
        API.updateRadios(session, 0, APP, "1.0", "tr_TR");
        Radio radio = Radio.get(session, 1001);
        UserSelectedEntity.toggleAsFavoriteAndSync(context(), session, null, radio);
        // Toggling stores one queued operation for the next sync.
        assertEquals(1, session.getGDAOOperationDao().count());

        assertTrue(API.syncAndImportFavorites(session, APP));
        assertEquals(0, session.getGDAOOperationDao().count());
        assertEquals(1001, stub.favorites(APP, "").get(0).get("radio").getAsLong());

        // removed here without a sync: the server's list brings it back
        UserSelectedEntity.delete(context(), session, radio, UserSelectedEntity.SUBTYPE_FAVORITE);
        assertTrue(API.syncAndImportFavorites(session, APP));
        assertTrue(UserSelectedEntity.isFavorite(session, radio));

        // removed with a sync while the server is down: the operation waits in the queue
        DataTestSupport.serverDown();
        // While the server is down the favourite is removed locally at once and the operation
        // stays queued.
        UserSelectedEntity.toggleAsFavoriteAndSync(context(), session, null, radio);
        assertFalse(API.syncAndImportFavorites(session, APP));
        assertEquals(1, session.getGDAOOperationDao().count());
        assertFalse(UserSelectedEntity.isFavorite(session, radio));
    }

    @Test
    public void statisticsAreSentOnceAndKeptWhileTheServerIsDown() {
        API.updateRadios(session, 0, APP, "1.0", "tr_TR");
        StreamWrapper stream = Radio.get(session, 1002).getUrls().get(0);
        stream.setStartDateToNow();
        stream.setPlayDateToNow();
        stream.reportSuccess(session, "home");
        AppUsageEvent.createSessionStartupEvent(session, "s1", new Date());

        DataTestSupport.serverDown();
        assertFalse(API.sendStatistics(session, APP, "1.0", "device", ""));
        // A failed upload keeps the playback event for the next attempt.
        assertEquals(1, AppPlaybackEvent.getAll(session).size());

        // Only the property is restored; API.init is not repeated.
        System.setProperty(API.BASE_URL_PROPERTY, stub.getBaseUrl());
        assertTrue(API.sendStatistics(session, APP, "1.0", "device", ""));
        // Nothing left to send still counts as success, and no second upload is made.
        assertTrue(API.sendStatistics(session, APP, "1.0", "device", ""));
        assertEquals(1, stub.statistics.size());
        JsonObject play = stub.statistics.get(0).getAsJsonArray("plays").get(0).getAsJsonObject();
        assertEquals(1002, play.get("radio_id").getAsLong());
        assertEquals(10021, play.get("stream_id").getAsLong());
        assertTrue(AppUsageEvent.getAll(session).isEmpty());
        assertEquals(1, stub.statistics.get(0).getAsJsonArray("app_usage").size());
        assertTrue(AppPlaybackEvent.getAll(session).isEmpty());
    }

    @Test
    public void deviceRegistrationInvitesAndHomeTabs() throws Exception {
        String inviter = API.registerDevice(APP, "1.0").get(5, TimeUnit.SECONDS).mDeviceToken;
        // Each registration gives a separate device token.
        String invited = API.registerDevice(APP, "1.0").get(5, TimeUnit.SECONDS).mDeviceToken;
        assertTrue(stub.devices.containsKey(inviter));
        assertFalse(API.checkAppInvites(APP, inviter).get(5, TimeUnit.SECONDS).mInviteAccepted);
        // The invited device accepts, after which the inviter's check reports the invite accepted.
        API.acceptInvite(APP, invited, inviter).get(5, TimeUnit.SECONDS);
        assertTrue(API.checkAppInvites(APP, inviter).get(5, TimeUnit.SECONDS).mInviteAccepted);
        API.registerPushToken(APP, invited, "push-1").get(5, TimeUnit.SECONDS);
        assertEquals("push-1", stub.pushTokens.get(invited));

        APIResponse.Home home = API.getHomeTabs(APP, "TR", "tr", inviter, "AUTO").get(5, TimeUnit.SECONDS);
        assertEquals("REGIONAL_APP_COUNTRY_TOP", home.getTabs().get(0).getKey());
        assertEquals(1001L, (long) home.getTabs().get(0).getTabItems().get(0).getRadioId());
        assertEquals("Türkü Radyo", home.getTabs().get(1).getTabItems().get(2).getPodcast().getArtistName());

        try {
            // An unknown device token fails the future.
            API.getHomeTabs(APP, "TR", "tr", "unknown", "AUTO").get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            // This failure is not reported, while an unrelated exception is.
            assertFalse(API.shouldReportFutureException(e));
        }
        assertTrue(API.shouldReportFutureException(new IllegalStateException()));
    }

    @Test
    public void podcastsTheirEpisodesAndTheCache() throws Exception {
        assertEquals(2, API.getPodcasts("TR").size());
        List<PodcastEpisode> episodes = API.getPodcastEpisodes(501);
        assertEquals(stub.getOrigin() + "/streams/episode-5011", episodes.get(0).mMediaUrl);
        assertEquals("Conversas do Porto", API.sPodcastCache.get(601L).getName());
        try {
            // An id the loader cannot fetch surfaces from the cache as ExecutionException.
            API.sPodcastCache.get(999L);
            fail();
        } catch (ExecutionException expected) {
        }
        DataTestSupport.serverDown();
        // When the server is down the answer is null, not an empty list.
        assertNull(API.getPodcasts("TR"));
    }
}
