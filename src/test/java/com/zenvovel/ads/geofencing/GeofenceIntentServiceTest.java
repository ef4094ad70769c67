package com.zenvovel.ads.geofencing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.zenvovel.ads.AdResponse;
import com.zenvovel.ads.receivers.ClickHandlerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceIntentServiceTest {

    @Test
    public void enteringAGeofencePostsTheAdWhoseTapOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        GeofenceIntentService service = Robolectric.buildService(GeofenceIntentService.class).create().get();
        AdResponse ad = new AdResponse();
        ad.clickUrl = "https://example.org/offer";

        // An intent carrying a location error code posts no notification.
        service.onHandleWork(new Intent().putExtra("gms_error_code", 1000).putExtra("adResponse", ad));
        assertEquals(0, shadowOf(notifications).size());

        // An enter transition posts the ad even when the geofence list is empty.
        service.onHandleWork(new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>())
                .putExtra("adResponse", ad));
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The tap goes through ClickHandlerReceiver, not straight to the click URL.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ClickHandlerReceiver.class.getName(), tap.getComponent().getClassName());

        // The receiver then opens the ad's clickUrl as a view intent.
        new ClickHandlerReceiver().onReceive(app, tap);
        assertEquals("https://example.org/offer", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
