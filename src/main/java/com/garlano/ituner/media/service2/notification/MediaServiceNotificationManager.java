/*
 * Builds the media notifications that the service shows. The constructor gets the system
 * NotificationManager, prepares the previous, play, pause and next actions as media button
 * intents, and creates the notification channel on Android O and later. Each getNotification call
 * assembles a fresh builder: title and text from the given metadata, default large icon, a stop
 * intent on dismissal, action buttons chosen from the playback state, and MediaStyle linked to the
 * session token unless the device is a Huawei on Lollipop.
 */
package com.garlano.ituner.media.service2.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationCompat.Builder;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.itunerlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaServiceNotificationManager {
    public static final String TAG = "MediaServiceNotificationManager";

    public Context context;

    public NotificationManager notificationManager;

    public Action actionPrevious;
    public Action actionPlay;
    public Action actionPause;
    public Action actionNext;

    public MediaSessionCompat.Token sessionToken;

    public static final int CONTENT_INTENT_REQUEST_CODE = 501;
    /**
     * Built by joining the class's Package object, in its string form, with ".channel". The value
     * is the same on every launch, so createChannel finds the channel it made before.
     */
    public static final String CHANNEL_ID = MediaServiceNotificationManager.class.getPackage() + ".channel";
    public static final int NOTIFICATION_BITMAP_DEFAULT = R.mipmap.ic_launcher;

    public MediaServiceNotificationManager(Context context,
                                           MediaSessionCompat.Token sessionToken) {
        this.context = context;
        this.sessionToken = sessionToken;
        this.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initButtonActions();
        // Notification channels exist only from Android O, so older versions skip this step.
        if (isAndroidOOrHigher()) createChannel();
    }

    public Notification getNotification(PlaybackStateCompat state,
                                        NotificationPlayableMetadata metadata,
                                        MusicMetadata mediaMetadata) {
        Builder builder = buildNotification(state, metadata, mediaMetadata);
        return builder.build();
    }

    private Builder buildNotification(PlaybackStateCompat state,
                                      NotificationPlayableMetadata metadata,
                                      MusicMetadata mediaMetadata) {
        Builder builder = new Builder(context, CHANNEL_ID);

        // The title always comes from the playable metadata. The text is the music metadata's
        // display string when that metadata is present and not empty; otherwise it is the playable
        // description, as with the null passed for loading and paused notifications.
        if (mediaMetadata != null && !mediaMetadata.isEmpty()) {
            builder.setContentTitle(metadata.getTitle());
            builder.setContentText(mediaMetadata.getDisplayString());
        } else {
            builder.setContentTitle(metadata.getTitle());
            builder.setContentText(metadata.getDescription());
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), NOTIFICATION_BITMAP_DEFAULT));

        // Swiping the notification away sends the same stop media button event as the style's
        // cancel button.
        builder.setDeleteIntent(getKillNotificationIntent(context));

        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        applyMediaStyleToNotification(builder, applyVariableActionButtons(builder, state));

        return builder;
    }

    /**
     * On a Huawei device running Lollipop, MediaStyle is not applied at all, so the compact view
     * positions go unused there. The small icon and the tap intent are set in every case.
     */
    private void applyMediaStyleToNotification(Builder builder, int[] compactViews) {
        if (!isHuaweiWithAndroidLollipop()) {
            MediaStyle style = new MediaStyle();
            style.setMediaSession(sessionToken);
            style.setShowActionsInCompactView(compactViews);
            // The cancel button is only requested below Lollipop; the cancel intent is set on
            // every path that applies the style.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                style.setShowCancelButton(true);
            }
            style.setCancelButtonIntent(getKillNotificationIntent(context));

            builder.setStyle(style);
        }

        builder.setSmallIcon(R.drawable.ic_status);
        PendingIntent pendingIntent = createContentIntent();
        if (pendingIntent != null) builder.setContentIntent(pendingIntent);

    }

    /**
     * Adds buttons in display order and returns the indices to show in the compact view. Each
     * index is the list size before adding, so the result is always 0 to n-1. For example, with
     * previous allowed and next not allowed, previous gets 0 and play/pause gets 1, giving [0, 1].
     * Play/pause is always added, so the array has one to three entries.
     */
    private int[] applyVariableActionButtons(Builder builder, PlaybackStateCompat state) {
        List<Integer> visualPositionOfButtons = new ArrayList<>(3);

        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            builder.addAction(actionPrevious);
            visualPositionOfButtons.add(visualPositionOfButtons.size());
        }

        // Play or pause button, depending on current state.
        Action playPauseButton;
        // A loading stream also shows pause, so the user can stop it before playback starts.
        if (PlaybackStateUtils.isLoadingOrPlaying(state)) {
            playPauseButton = actionPause;
        } else {
            playPauseButton = actionPlay;
        }
        builder.addAction(playPauseButton);
        visualPositionOfButtons.add(visualPositionOfButtons.size());

        if ((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            builder.addAction(actionNext);
            visualPositionOfButtons.add(visualPositionOfButtons.size());
        }

        return toArray(visualPositionOfButtons);
    }

    /**
     * Unboxes the list into a primitive array for setShowActionsInCompactView; a null list gives
     * null.
     */
    public static int[] toArray(List<Integer> list) {
        if (list == null) {
            return null;
        } else {
            int[] ret = new int[list.size()];
            for (int i = 0; i < ret.length; i++) ret[i] = list.get(i);
            return ret;
        }
    }

    /**
     * A media button pending intent carrying ACTION_STOP. It is built fresh on each call, for both
     * the delete intent and the cancel button.
     */
    public static PendingIntent getKillNotificationIntent(Context context) {
        return MediaButtonReceiver.buildMediaButtonPendingIntent(
                context,
                PlaybackStateCompat.ACTION_STOP
        );
    }

    /**
     * Opens the app's launch activity when the notification is tapped. If the package has no
     * launch intent, null is returned and no content intent is set.
     */
    private PendingIntent createContentIntent() {
        Intent openUI = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (openUI == null) return null;
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 501, and
        // FLAG_IMMUTABLE stops receivers from altering it.
        return PendingIntent.getActivity(context, CONTENT_INTENT_REQUEST_CODE,
                openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Creates the previous, play, pause and next actions.
     */
    private void initButtonActions() {
        int smallIconPlay = R.drawable.ic_media_play_dark;
        int smallIconPause = R.drawable.ic_media_pause_dark;

        // Play and pause take their labels from string resources; previous and next use fixed
        // labels and platform icons.
        actionPlay = new Action(smallIconPlay,
                context.getString(R.string.content_description_player_play),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));

        actionPause = new Action(smallIconPause,
                context.getString(R.string.content_description_player_pause),
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE));

        actionPrevious = new Action(android.R.drawable.ic_media_previous,
                "Previous",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));

        actionNext = new Action(android.R.drawable.ic_media_next,
                "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
    }

    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Creates the channel only when none with this ID exists yet. An existing channel is left
     * untouched, so changes to these settings only take effect where the channel has not been
     * created.
     */
    private void createChannel() {
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // The user-visible name of the channel.
            CharSequence name = "MediaSession";
            // The user-visible description of the channel.
            String description = "MediaSession and MediaPlayer";

            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, name,
                            NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
            Log.d(TAG, "createChannel: New channel created");
        } else {
            Log.d(TAG, "createChannel: Existing channel reused");
        }
    }

    /**
     * True only for API 21 or 22 on a device whose manufacturer name contains "huawei", matched
     * case-insensitively after lowercasing.
     */
    public static boolean isHuaweiWithAndroidLollipop() {
        boolean lollipopVersion =
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
        boolean deviceHuawei = Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei");
        return lollipopVersion && deviceHuawei;
    }

    /**
     * Used by ForegroundNotificationHelper to repost the paused notification without holding the
     * foreground state.
     */
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
