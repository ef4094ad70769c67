package com.tordato.countryradios.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppInitService;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.data.APISyncService;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.ContentApiStub;

/**
 * The launcher screen: the init service, the hand-over to the main screen after a minimum time,
 * pausing, and the invite dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ContentApiStub stub;

    @Before
    public void setUp() throws Exception {
        // The stub starts first and stops last, so every service a test runs has it to answer.
        stub = DataTestSupport.startStub();
        AppHost.installProviders();
        AppHost.refuseBindsIfUndeclared(MediaService2.class);
    }

    @After
    public void tearDown() {
        AppHost.destroyBoundServices();
        DataTestSupport.stopStub(stub);
    }

    /**
     * Only peeks, without taking the intent off the queue, so a test can look at the next started
     * screen twice.
     */
    private static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void launcherOpensTheMainScreenAfterInitAndTheSyncFillsTheCatalogue() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(List.of(AppInitService.class), AppHost.runStartedServices(20_000));
        String token = Preferences.getDeviceToken();
        assertTrue(stub.devices.containsKey(token));
        List<String> tabs = new ArrayList<>();
        for (APIResponse.HomeTab tab : AppSettingsManager.getInstance().getRemoteTabs()) {
            tabs.add(tab.getName());
        }
        assertEquals(List.of("Top", "Podcasts"), tabs);
        // init is done, the splash's minimum time is not
        assertNull(nextStartedActivity());

        // Two more seconds of idle time pass the splash's minimum time, so the main screen opens
        // now and the splash finishes.
        AppHost.idle(Duration.ofSeconds(2));
        Activity main = AppHost.openStartedActivity();
        assertTrue(main instanceof MainActivity);
        assertTrue(splash.get().isFinishing());
        assertEquals(List.of("Home", "Favorites", "Podcasts", "Settings"), AppHost.visibleTexts(((MainActivity) main).binding.crBottombar));

        List<String> events = new ArrayList<>();
        // Registered before the sync runs, so its one FINISH_UPDATE_DB broadcast is caught.
        EventsHelper.registerReceiver(main, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getAction());
            }
        }, "com.garlano.mytuner.events.FINISH_UPDATE_DB");
        AppUsageEvent.createSessionStartupEvent(MyApplication.getInstance().getDaoSession(), "1", new Date());
        assertEquals(List.of(APISyncService.class), AppHost.runStartedServices(60_000));
        assertEquals(List.of("com.garlano.mytuner.events.FINISH_UPDATE_DB"), events);
        assertEquals("Radyo Boğaziçi", Radio.get(MyApplication.getInstance().getDaoSession(), 1001).getTitle(main).toString());
        // The first statistics entry the stub receives must carry the device token the init
        // stored.
        assertEquals(token, stub.statistics.get(0).get("device_token").getAsString());
    }

    @Test
    public void noHandOverWhilePausedAndInitRunsAgainOnReturn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Init finishes while the splash is stopped, and three seconds later there is still no
        // hand-over.
        splash.pause().stop();
        AppHost.runStartedServices(20_000);
        AppHost.idle(Duration.ofSeconds(3));
        assertNull(nextStartedActivity());

        splash.start().resume();
        // Coming back starts exactly one new init run.
        assertEquals(List.of(AppInitService.class), AppHost.runStartedServices(20_000));
        AppHost.idle(Duration.ofSeconds(2));
        assertNotNull(nextStartedActivity());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSplashCoveredWithoutStoppingWhileInitEndsOpensTheMainScreenOnReturn() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Paused but not stopped: init ends while covered.
        splash.pause();
        AppHost.runStartedServices(20_000);
        AppHost.idle(Duration.ofSeconds(3));
        assertNull(nextStartedActivity());

        splash.resume();
        // The hand-over happens on resume itself, with no further idle time.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAcceptedInviteIsAnnouncedOnceBeforeTheMainScreen() throws Exception {
        Preferences.setDeviceToken("inviter-token");
        // The stub reports an accepted invite for this device token, so the dialog holds back the
        // main screen until it is dismissed.
        stub.acceptedInvites.put("inviter-token", "friend-token");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.runStartedServices(20_000);
        AppHost.idle(Duration.ofSeconds(3));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the click posted without moving the clock.
        AppHost.idle(Duration.ZERO);
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The stored flag is what makes the announcement happen only once.
        assertTrue(Preferences.getBooleanSetting(R.string.pref_key_did_invite_successfully, false));
    }
}
