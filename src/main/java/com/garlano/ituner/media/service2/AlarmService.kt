/*
 * Runs as a foreground service that starts alarm playback. onCreate sets up the notification
 * manager first, because createChannel uses it. On Android O and later it creates the alarm
 * channel before building the notification that uses that channel. It then goes into the
 * foreground with a high-priority, full-screen notification that opens AlarmActivity. Next it
 * connects to MediaService2 through a MyMediaBrowserConnection. Only once that connection succeeds
 * is the play-alarm command sent through the media controller. Finally it schedules the next
 * alarm. onDestroy disconnects from the media service. The service cannot be bound.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.utils.UserAlarmUseCase
import com.garlano.itunerlib.R

class AlarmService : Service() {

    private lateinit var notificationManager: NotificationManager

    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    private fun createChannel() {

        val name = "Alarm clock"
        val description = "Alerts that are displayed when the alarm is active"
        val importance = NotificationManager.IMPORTANCE_HIGH

        // An existing channel is reused as-is, so changing these settings affects only devices
        // where the channel does not exist yet.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

            mChannel.description = description
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(true)

            // Android reads the pattern as alternating off and on durations in milliseconds,
            // starting with an initial delay of 100.
            val pattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mChannel.vibrationPattern = pattern

            notificationManager.createNotificationChannel(mChannel)
            Log.d(TAG, "createChannel: New channel created")
        } else {
            Log.d(TAG, "createChannel: Existing channel reused")
        }
    }

    private fun isAndroidOOrHigher(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    private fun buildNotification(): Notification {

        // Opens the alarm screen
        val intent = Intent(this, AlarmActivity::class.java)
        // NO_HISTORY keeps AlarmActivity out of the back stack once the user leaves it.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // its extras; FLAG_IMMUTABLE stops the receiver from altering the intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        builder.setContentTitle("Launching alarm...")
        builder.setSmallIcon(R.drawable.ic_status)
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
        builder.setWhen(System.currentTimeMillis())
        builder.setAutoCancel(true)

        // Default sound, vibration and lights
        builder.setDefaults(Notification.DEFAULT_ALL)

        // Makes heads-up notification
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

        // Send to full-screen
        builder.setCategory(NotificationCompat.CATEGORY_ALARM)
        // The second argument, true, marks the full-screen intent as high priority, so it can open
        // AlarmActivity directly.
        builder.setFullScreenIntent(pendingIntent, true)

        return builder.build()
    }

    private fun launchAlarmOnMediaService() {
        // Assigns the lateinit field that onDestroy later disconnects.
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected() {
                // Sent only once the connection exists, because mediaController is usable only
                // while connected.
                mediaBrowserConnection.mediaController.sendCommand("COMMAND_PLAY_ALARM", null, null)
            }

            override fun onDisconnected() {
            }
        })
        mediaBrowserConnection.connect()
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (isAndroidOOrHigher()) {
            createChannel()
        }
        // Android requires a non-zero notification id for startForeground; 35 identifies this
        // notification.
        startForeground(35, buildNotification())
        launchAlarmOnMediaService()
        // the alarm stays on: the same time tomorrow
        UserAlarmUseCase.scheduleAlarm(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaBrowserConnection.disconnect()
    }

    /**
     * Returning null means clients cannot bind; the service runs only when started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        /** Log tag for AlarmService (the package's top-level TAG is the presenter's). */
        private val TAG: String = AlarmService::class.java.simpleName
    }
}
