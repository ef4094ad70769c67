/*
 * Keeps the service's media notification in step with playback. Loading and playing put the
 * service in the foreground with the notification; pausing leaves the foreground but keeps the
 * notification up; destroying removes it and stops the service. All three show methods use the
 * same notification ID, so each call replaces the previous notification.
 */
package com.garlano.ituner.media.service2.notification;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;

public class ForegroundNotificationHelper {
    public static final String TAG = "ForegroundNotificationHelper";

    public static final int SERVICE_NOTIFICATION_ID = 34;

    public Service service;
    public MediaServiceNotificationManager notificationManager;

    public boolean isInForegroundState;

    public ForegroundNotificationHelper(Service service,
                                        MediaServiceNotificationManager notificationManager) {
        this.service = service;
        this.notificationManager = notificationManager;
        this.isInForegroundState = false;
    }

    /**
     * Starts the service itself as a foreground service only once. The flag is cleared only by
     * destroyNotification, so pausing and then resuming skip this start and go straight to
     * startForeground.
     */
    private void moveToForegroundIfNecessary() {
        if (!isInForegroundState) {
            ContextCompat.startForegroundService(service, new Intent(service, service.getClass()));
            isInForegroundState = true;
        }
    }

    public void destroyNotification() {
        service.stopForeground(true);
        service.stopSelf();
        isInForegroundState = false;
    }

    public void showLoadingNotification(PlaybackStateCompat state, NotificationPlayableMetadata metadata) {
        Notification notification = notificationManager.getNotification(state, metadata, null);
        moveToForegroundIfNecessary();
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }
    public void showPausedNotification(PlaybackStateCompat state, NotificationPlayableMetadata metadata) {
        // Passing false keeps the notification visible; it is then reposted through
        // NotificationManager under the same ID so its content updates.
        service.stopForeground(false);
        Notification notification = notificationManager.getNotification(state, metadata, null);
        notificationManager.getNotificationManager().notify(SERVICE_NOTIFICATION_ID, notification);
    }

    public void showPlayingNotification(PlaybackStateCompat state,
                                        NotificationPlayableMetadata metadata,
                                        MusicMetadata musicMetadata) {
        Notification notification = notificationManager.getNotification(state, metadata, musicMetadata);
        moveToForegroundIfNecessary();
        service.startForeground(SERVICE_NOTIFICATION_ID, notification);
    }
}
