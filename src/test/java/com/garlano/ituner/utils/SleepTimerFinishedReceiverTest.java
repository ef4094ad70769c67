package com.garlano.ituner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.preference.PreferenceManager;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.PlaybackHost;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.ituner.preference.Preferences;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.objects.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerFinishedReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private PlaybackHost playback;

    @Before
    public void setUp() throws Exception {
        playback = new PlaybackHost();
    }

    @After
    public void tearDown() {
        // Stopped in tearDown so playback ends even when an assertion fails.
        playback.stop();
    }

    @Test
    public void theEndOfTheSleepTimerStopsPlaybackAndClearsTheTimer() throws Exception {
        playback.controller().sendCommand("COMMAND_PLAY_NEW_ITEM", MapActivityToService.toCommandBundle(context,
                Radio.get(MyApplication.getInstance().getDaoSession(), 1003), "TEST"), null);
        playback.waitForState(PlaybackStateCompat.STATE_PLAYING);
        // The shadow then answers canScheduleExactAlarms() with true.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The channels must exist before the timer posts its notification.
        NotificationChannelsHelper.initializeNotificationChannels(context);
        // A started timestamp is stored so the test can see it reset afterwards.
        Preferences.setLongSetting(R.string.pref_key_sleep_timer_started_timestamp, System.currentTimeMillis());
        UserSleepTimerUseCase.INSTANCE.startSleepTimer(context, PreferenceManager.getDefaultSharedPreferences(context),
                System.currentTimeMillis() + 15 * 60_000L);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // Fires the scheduled alarm at once instead of waiting fifteen minutes.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        playback.waitForState(PlaybackStateCompat.STATE_STOPPED);

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(UserSleepTimerUseCase.SLEEP_TIMER_NOTIFICATION_ID));
        // 0 rather than the -1 default: the key is written with 0, not removed.
        assertEquals(0, Preferences.getLongSetting(R.string.pref_key_sleep_timer_started_timestamp, -1));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
