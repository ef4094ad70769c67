// Stand-ins for the Zenvovel SDK's push classes (not in the tree; the ad service is not rebuilt):
// the notifier posts a plain notification whose tap goes to the SDK's ClickHandlerReceiver, and
// the push interstitial is shown by the SDK's InterstitialActivity.
package com.zenvovel.ads.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.interstitial.InterstitialActivity
import com.zenvovel.ads.receivers.ClickHandlerReceiver

internal class PushNotifier(
    private val context: Context,
    private val response: AdResponse,
    private val extras: Bundle? = null
) {
    fun send() {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Ads", NotificationManager.IMPORTANCE_DEFAULT))
        val id = (System.currentTimeMillis() and 0x7FFFFFFF).toInt()
        val tap = PendingIntent.getBroadcast(
            context, id, ClickHandlerReceiver.createIntent(context, response, extras),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }

    private companion object {
        const val CHANNEL = "zenvovel_ads"
    }
}

internal object PushInterstitialActivity {
    fun createIntent(context: Context, reaction: AdResponse): Intent =
        InterstitialActivity.createIntent(context, reaction, -1L)
}
