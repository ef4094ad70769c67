package com.garlano.ituner.utils

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.preference.TimePreference
import com.garlano.itunerlib.R
import java.util.Calendar

/**
 * The alarm clock: the permissions it needs (notifications, exact alarms) and the alarm at the
 * stored "H:M" time, which starts [AlarmService].
 */
object UserAlarmUseCase {
    /**
     * Hours and minutes in the "H:M" form read by TimePreference, not zero-padded: this is 8:00.
     */
    const val DEFAULT_ALARM_TIME = "8:0"

    fun hasNotificationsEnabled(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that, only the app's
        // notification switch decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Before API 31, exact alarms need no grant, so this is always true there.
     */
    fun canSetExactAlarmsOrTimers(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()

    fun hasAlarmAndNotificationPermissions(context: Context): Boolean =
        hasNotificationsEnabled(context) && canSetExactAlarmsOrTimers(context)

    /** Opens the system page where the user lets the app set exact alarms. */
    fun requestExactAlarmPermission(activity: Activity, packageName: String) {
        // The settings page exists only from API 31. Below that nothing opens, since no grant is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$packageName")))
        }
    }

    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, AlarmService::class.java)
        // Scheduling and cancelling build the same request code and intent, so they get the same
        // PendingIntent. cancelAlarm therefore matches the alarm that was set, and scheduling
        // again replaces it instead of adding a second one.
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        // From API 26 a service started in the background must be started as a foreground service,
        // so AlarmService has to go to the foreground promptly.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, 29510, intent, flags)
        } else {
            PendingIntent.getService(context, 29510, intent, flags)
        }
    }

    /** The next time of day "H:M" after [nowMillis], today or tomorrow. */
    private fun nextAlarmMillis(time: String, nowMillis: Long): Long {
        val calendar = Calendar.getInstance()
        // Start from now, so that the date and time zone are today's local ones.
        calendar.timeInMillis = nowMillis
        calendar.set(Calendar.HOUR_OF_DAY, TimePreference.getHour(time))
        calendar.set(Calendar.MINUTE, TimePreference.getMinute(time))
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // The alarm never fires at once. For example, at exactly 08:00:00 with "8:0", the target
        // equals now and moves to 08:00 tomorrow. DAY_OF_YEAR rolls over into the next year.
        if (calendar.timeInMillis <= nowMillis) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        return calendar.timeInMillis
    }

    /**
     * Sets the alarm clock for the stored alarm time; returns false, setting nothing, while the
     * permissions are missing.
     */
    fun scheduleAlarm(context: Context): Boolean {
        if (!hasAlarmAndNotificationPermissions(context)) {
            return false
        }
        val time = Preferences.getStringSetting(R.string.pref_key_alarm_time, DEFAULT_ALARM_TIME)
        val triggerMillis = nextAlarmMillis(time, System.currentTimeMillis())
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // This is the intent the system's alarm clock UI opens when the user taps the upcoming
        // alarm.
        val showIntent = PendingIntent.getActivity(context, 29511, launch, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An alarm clock fires at the exact time, even in idle mode, and the system shows it as
        // the next alarm.
        AlarmManagerCompat.setAlarmClock(alarmManager, triggerMillis, showIntent, getPendingIntent(context))
        return true
    }

    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(getPendingIntent(context))
    }
}
