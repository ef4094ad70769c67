package com.garlano.ituner.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.garlano.itunerlib.R;

/**
 * Creates the notification channel the app's own notifications post to
 * ("DEFAULT_NOTIFICATION_CHANNEL": content updates, sleep timer).
 */
public class NotificationChannelsHelper {

    public static final String DEFAULT_NOTIFICATION_CHANNEL = "DEFAULT_NOTIFICATION_CHANNEL";

    public static void initializeNotificationChannels(Context context) {
        // Channels exist only from Android 8 (API 26); before that the method does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL,
                context.getString(R.string.TRANS_NOTIFICATION_CHANNEL_DEFAULT), NotificationManager.IMPORTANCE_LOW);
        // Calling again with the same id only updates the name; an importance the user set stays.
        manager.createNotificationChannel(channel);
    }
}
