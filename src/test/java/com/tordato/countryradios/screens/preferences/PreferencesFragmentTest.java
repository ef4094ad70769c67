package com.tordato.countryradios.screens.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.garlano.ituner.media.service2.AlarmService;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.preference.TimePreferenceDialogFragmentCompat;
import com.garlano.ituner.utils.NotificationChannelsHelper;
import com.garlano.ituner.utils.UserSleepTimerUseCase;
import com.garlano.mytuner.dataprovider.DataTestSupport;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreferenceDialogFragment;
import com.tordato.countryradios.screens.main.MainActivity;
import com.tordato.countryradios.screens.permissions.RequestAlarmPermissionsDialog;
import com.tordato.radios.tr.R;
import com.tordato.stubs.start.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The screens a test opened, closed after it (so their preference listeners go). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each opened screen is paused, stopped and destroyed so its preference listeners do
            // not carry into the next test.
            controller.pause().stop().destroy();
        }
        // the mode the app starts in (night mode's default), as the next test's start sets it
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Before
    public void setUp() {
        // The database and the notification channels exist before any screen opens or posts a
        // notification.
        DataTestSupport.openDatabase();
        NotificationChannelsHelper.initializeNotificationChannels(context);
    }

    private static void grantAlarmPermissions(boolean granted) {
        if (granted) {
            // Notifications and exact alarms are granted or denied together; a test never has only
            // one of them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        ShadowAlarmManager.setCanScheduleExactAlarms(granted);
    }

    /** The settings window as the player's alarm button opens it. */
    private PreferencesFragment openAlarmSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsDialogActivity.class)
                .putExtra("SettingsActivity.EXTRA_PREFERENCES_RES", R.xml.preferences_alarm_only);
        SettingsDialogActivity activity = open(Robolectric.buildActivity(SettingsDialogActivity.class, intent));
        AppHost.idle(Duration.ZERO);
        return (PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // setup() takes the screen through to resumed; it is recorded so tearDown can close it.
        opened.add(controller.setup());
        return controller.get();
    }

    private <T extends Preference> T find(PreferencesFragment fragment, int keyRes) {
        // Preferences are found by their string-resource keys.
        return fragment.findPreference(context.getString(keyRes));
    }

    private static DialogFragment openDialog(PreferencesFragment fragment, Preference preference) {
        preference.performClick();
        AppHost.idle(Duration.ZERO);
        // The tag under which androidx preference screens show their dialogs.
        return (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    }

    private static void ok(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ZERO);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification sleepTimerNotification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(UserSleepTimerUseCase.SLEEP_TIMER_NOTIFICATION_ID);
    }

    @Test
    public void thePreferencesTabAnnouncesANewCountryShowsItsPagesAndAppliesNightMode() throws Exception {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
        main.binding.crBottombar.setSelectedItemId(R.id.tab_preferences);
        AppHost.idle(Duration.ZERO);
        PreferencesFragment fragment = (PreferencesFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        List<String> events = new ArrayList<>();
        // The receiver must be registered before the value changes, or the broadcast is missed.
        EventsHelper.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getAction());
            }
        }, "com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED");

        this.<ListPreference>find(fragment, R.string.pref_key_default_country).setValue("DE");
        AppHost.idle(Duration.ZERO);
        assertEquals(List.of("com.garlano.mytuner.events.PREF_DEFAULT_COUNTRY_CHANGED"), events);
        assertEquals("DE", Preferences.getDefaultCountryCode());
        DialogFragment about = openDialog(fragment, find(fragment, R.string.pref_key_about));
        WebView page = about.getDialog().findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        // Night mode takes effect as the value is set; tearDown puts the default back to
        // MODE_NIGHT_YES.
        this.<ListPreference>find(fragment, R.string.pref_key_night_mode).setValue("no");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void settingTheAlarmTimeSchedulesTheAlarmServiceForThatTime() {
        grantAlarmPermissions(true);
        PreferencesFragment fragment = openAlarmSettings();
        // The alarm-only XML has no night-mode preference.
        assertNull(find(fragment, R.string.pref_key_night_mode));
        this.<SwitchPreferenceCompat>find(fragment, R.string.pref_key_alarm_enabled).performClick();

        DialogFragment dialog = openDialog(fragment, find(fragment, R.string.pref_key_alarm_time));
        ((TimePreferenceDialogFragmentCompat) dialog).picker.setHour(6);
        ((TimePreferenceDialogFragmentCompat) dialog).picker.setMinute(45);
        ok(dialog);

        // The time is stored as hour:minute without a leading zero, e.g. "6:45".
        assertEquals("6:45", Preferences.getStringSetting(R.string.pref_key_alarm_time, null));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        // The alarm is the next 6:45: later than now and at most 24 hours ahead, so today or
        // tomorrow.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertTrue(at.getTimeInMillis() <= System.currentTimeMillis() + 24 * 3600_000L);
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), fired.getComponent().getClassName());

        // Switching the alarm off cancels the scheduled alarm.
        this.<SwitchPreferenceCompat>find(fragment, R.string.pref_key_alarm_enabled).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutPermissionsTheAlarmAsksForThemAndSwitchesOnWhenGranted() {
        grantAlarmPermissions(false);
        PreferencesFragment fragment = openAlarmSettings();
        SwitchPreferenceCompat alarm = find(fragment, R.string.pref_key_alarm_enabled);
        alarm.performClick();
        AppHost.idle(Duration.ZERO);

        // Without permissions, the switch stays off, nothing is scheduled and the permission
        // dialog is shown instead.
        assertFalse(alarm.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        RequestAlarmPermissionsDialog dialog = (RequestAlarmPermissionsDialog) fragment.getChildFragmentManager()
                .findFragmentByTag("RequestAlarmPermissionsDialog");
        assertNotNull(dialog);

        grantAlarmPermissions(true);
        // Once permissions are granted, the dialog's button switches the alarm on and schedules
        // it.
        dialog.requireView().findViewById(R.id.alarm_cta).performClick();
        AppHost.idle(Duration.ZERO);
        assertTrue(alarm.isChecked());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void theSleepTimerRunsForTheChosenMinutesUntilCancelled() {
        grantAlarmPermissions(true);
        PreferencesFragment fragment = openAlarmSettings();
        DialogFragment duration = openDialog(fragment, find(fragment, R.string.pref_key_sleep_timer_duration));
        ((SleepTimerPreferenceDialogFragment) duration).binding.number.setValue(30);
        ok(duration);
        assertEquals("30 minutes", find(fragment, R.string.pref_key_sleep_timer_duration).getSummary().toString());

        SwitchPreferenceCompat timer = find(fragment, R.string.pref_key_sleep_timer);
        timer.performClick();
        assertTrue(timer.isChecked());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // 30 minutes is 1_800_000 ms after elapsed realtime; the test clock does not move between
        // scheduling and this check, so equality holds.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60_000L, alarm.getTriggerAtMs());
        assertNotNull(sleepTimerNotification());

        timer.performClick();
        assertFalse(timer.isChecked());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(sleepTimerNotification());
        // Cancelling resets the start timestamp to 0; the -1 default would show a missing setting
        // instead.
        assertEquals(0, Preferences.getLongSetting(R.string.pref_key_sleep_timer_started_timestamp, -1));
    }
}
