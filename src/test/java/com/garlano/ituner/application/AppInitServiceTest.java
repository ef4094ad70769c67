package com.garlano.ituner.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlano.ituner.preference.Preferences;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.google.gson.JsonObject;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentApiStub;

/**
 * Runs AppInitService against a content API stub started fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInitServiceTest {

    private ContentApiStub stub;
    /** The show-dialog extra of each init-finished broadcast. */
    private final List<Boolean> finished = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh stub per test, stopped in tearDown, so registered devices and invites don't
        // carry over between tests.
        stub = DataTestSupport.startStub();
        EventsHelper.registerReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras count as false.
                finished.add(intent.getBooleanExtra(AppInitService.BROADCAST_INIT_FINISHED_EXTRA_SHOW_DIALOG, false));
            }
        }, AppInitService.BROADCAST_INIT_FINISHED);
    }

    @After
    public void tearDown() {
        DataTestSupport.stopStub(stub);
    }

    private void runInit(Intent intent) {
        // onHandleIntent is called directly, so the init runs on the test thread.
        Robolectric.buildService(AppInitService.class, intent).create().get().onHandleIntent(intent);
        AppHost.idle(Duration.ZERO);
    }

    @Test
    public void aRegisteredDeviceKeepsItsTokenAndInitStillFinishes() {
        runInit(new Intent());
        String token = Preferences.getDeviceToken();
        runInit(new Intent());
        // A stored token is reused: the second init neither changes it nor registers a second
        // device.
        assertEquals(token, Preferences.getDeviceToken());
        assertEquals(1, stub.devices.size());
        // Every init sends the finished broadcast, whether or not it registered a device.
        assertEquals(List.of(false, false), finished);
    }

    @Test
    public void withTheServerDownInitFinishesUnregistered() {
        DataTestSupport.serverDown();
        runInit(new Intent());
        // With the server down, the token stays empty, and init still finishes with one broadcast.
        assertEquals("", Preferences.getDeviceToken());
        assertEquals(List.of(false), finished);
    }

    @Test
    public void anIncomingInviteIsAcceptedForThisDevice() {
        // The inviting device has to exist on the stub for the invite to be accepted.
        stub.devices.put("friend-token", new JsonObject());
        runInit(new Intent().putExtra(AppInitService.EXTRA_INVITE_ID, "friend-token"));
        assertEquals(Preferences.getDeviceToken(), stub.acceptedInvites.get("friend-token"));
    }

    @Test
    public void aSentInviteAcceptedIsAnnouncedOnlyOnce() {
        Preferences.setDeviceToken("inviter-token");
        stub.acceptedInvites.put("inviter-token", "friend-token");
        runInit(new Intent());
        runInit(new Intent());
        // Only the first init shows the accepted-invite dialog. The second one finds it already
        // announced.
        assertEquals(List.of(true, false), finished);
        assertFalse(stub.devices.containsKey("inviter-token"));
    }
}
