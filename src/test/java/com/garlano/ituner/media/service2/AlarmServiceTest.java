package com.garlano.ituner.media.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.garlano.ituner.application.activities.AlarmActivity;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.UserAlarmUseCase;
import com.garlano.itunerlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PlaybackHost playback;
    private ServiceController<AlarmService> alarmService;

    @Before
    public void setUp() throws Exception {
        playback = new PlaybackHost();
    }

    @After
    public void tearDown() {
        if (alarmService != null) {
            alarmService.destroy();
        }
        playback.stop();
    }

    @Test
    public void theAlarmOpensTheAlarmScreenPlaysTheStationHeardLastAndStaysSet() throws Exception {
        // Granted up front so the alarm's foreground notification may be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Exact alarms are allowed, so scheduleAlarm can succeed and return true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // Station 1003 is the one heard last; the end of the test checks the alarm plays its
        // title.
        Preferences.setLongSetting(R.string.pref_key_other_previous_radio_id, 1003);
        Preferences.setStringSetting(R.string.pref_key_alarm_time, "6:45");
        assertTrue(UserAlarmUseCase.INSTANCE.scheduleAlarm(context));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        // The PlaybackHost's connection started the media service; clearing it makes the next
        // started service the alarm's.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the bound media service's
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the start but does not run the service, so it is built from the
        // fired intent.
        alarmService = Robolectric.buildService(AlarmService.class, started).create();

        Notification notification = shadowOf(alarmService.get()).getLastForegroundNotification();
        // Id 35 is the alarm's foreground notification, distinct from the media service's 34.
        assertEquals(35, shadowOf(alarmService.get()).getLastForegroundNotificationId());
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // set again (the next day, once the alarm's time has passed)
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Playback is observed through the host's browser connection, not through the alarm
        // service.
        playback.waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Türkü Radyo", playback.controller().getMetadata().getText(MediaMetadataCompat.METADATA_KEY_TITLE).toString());
    }
}
