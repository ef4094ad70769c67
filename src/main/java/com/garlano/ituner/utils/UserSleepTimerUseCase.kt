/*
 * Schedules and cancels a sleep timer. The timer is an exact AlarmManager alarm that broadcasts to
 * SleepTimerFinishedReceiver, plus an ongoing notification that shows the stop time.
 * startSleepTimer reads the chosen duration in minutes from preferences, sets the alarm on the
 * elapsed-realtime clock and posts notification 3. cancelSleepTimer rebuilds the PendingIntent to
 * cancel the alarm, removes that notification and resets the stored start timestamp to 0.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import com.garlano.itunerlib.R
import java.text.DateFormat
import java.util.Date
import timber.log.Timber

object UserSleepTimerUseCase {
    const val DEFAULT_DURATION_MINUTES = 15
    const val SLEEP_TIMER_NOTIFICATION_ID = 3

    /**
     * The request code and receiver intent are the same on every call. FLAG_CANCEL_CURRENT cancels
     * any existing matching PendingIntent before a new one is made, and from API 23 the intent is
     * also marked immutable.
     */
    private fun getPendingIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context,
            29509,
            SleepTimerFinishedReceiver.intent(context),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
            } else {
                PendingIntent.FLAG_CANCEL_CURRENT
            }

        )
    }

    fun cancelSleepTimer(context: Context, sharedPreferences: SharedPreferences) {
        //cancel alarm
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = getPendingIntent(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent as well as the alarm means it can no longer be sent.
        pendingIntent.cancel()

        notificationManager.cancel(SLEEP_TIMER_NOTIFICATION_ID)

        Timber.w("Cancel sleep timer")

        sharedPreferences.edit {
            putLong(context.getString(R.string.pref_key_sleep_timer_started_timestamp), 0)
        }

    }

    /**
     * stopTimeMillis is used only for the displayed text. The alarm time comes from the stored
     * duration. For example, the default of 15 minutes gives 15 × 1000 × 60 = 900000 ms after the
     * current elapsedRealtime.
     */
    fun startSleepTimer(context: Context, sharedPreferences: SharedPreferences, stopTimeMillis: Long) {
        val pendingIntent = getPendingIntent(context)

        //get how much time the user selected
        val userSelectedTimeMillis =
            sharedPreferences.getInt(context.getString(R.string.pref_key_sleep_timer_duration), DEFAULT_DURATION_MINUTES).
                times(1000).times(60)

        //set pending intent trigger
        val triggerMillis = SystemClock.elapsedRealtime() + userSelectedTimeMillis

        //start alarm
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From API 23 the alarm may fire while the device is idle; older versions use a plain
        // exact alarm. ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes
        // the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AlarmManagerCompat.setExactAndAllowWhileIdle(
                alarmManager,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        } else {
            AlarmManagerCompat.setExact(
                alarmManager,
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                triggerMillis,
                pendingIntent
            )
        }

        // stopTimeMillis is read as epoch milliseconds and formatted as a short local time.
        val displayTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopTimeMillis))

        // The notification is ongoing, so the user cannot swipe it away; it stays until
        // cancelSleepTimer removes it by its id.
        val sleepTimerNotificationBuilder = NotificationCompat.Builder(context, "DEFAULT_NOTIFICATION_CHANNEL")
            .setContentTitle(context.getString(R.string.TRANS_PREF_SLEEP_TIMER))
            .setContentText("Stopping at $displayTime")
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setOngoing(true)

        val sleepTimerNotification = sleepTimerNotificationBuilder.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The same id as in cancelSleepTimer, so a newer timer replaces the earlier notification
        // and a cancel removes it.
        notificationManager.notify(
            SLEEP_TIMER_NOTIFICATION_ID, sleepTimerNotification
        )

        Timber.w("Sleep timer will stop at: $displayTime")
    }
}
