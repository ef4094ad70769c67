package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection

/**
 * The sleep timer's end (scheduled by [UserSleepTimerUseCase]): clears the timer and its
 * notification, then stops playback through the media service's transport controls.
 */
class SleepTimerFinishedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The connection is still in use after onReceive returns, so it gets the application
        // context rather than the receiver's.
        val appContext = context.applicationContext
        // The timer is cleared before connecting, so it is cleared even if the media service never
        // connects.
        UserSleepTimerUseCase.cancelSleepTimer(appContext, PreferenceManager.getDefaultSharedPreferences(appContext))

        val connection = MyMediaBrowserConnection(appContext, MediaService2::class.java)
        connection.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected() {
                // Stop can only be sent once the controller is connected. The connection serves
                // this one command, so it is dropped right after.
                connection.mediaController.transportControls.stop()
                connection.disconnect()
            }

            override fun onDisconnected() {
            }
        })
        connection.connect()
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent = Intent(context, SleepTimerFinishedReceiver::class.java)
    }
}
