/*
 * Posts a single notification suggesting four radios, using collapsed and expanded custom layouts
 * that show each radio's title and artwork. Each radio gets its own PendingIntent that opens
 * SplashActivity with a deep-link URI, and a separate "listen" intent is shared by both layouts.
 * The notification is built before any artwork arrives. Picasso then loads the images into the
 * RemoteViews and re-posts the notification under the same id 1110 that notify uses. Because
 * Picasso requests share one tag, they are cancelled before each new notification is set up.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.auto.CarModeUtils
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.SplashActivity
import com.tordato.picasso.transformations.RoundedRectTransformation
import com.tordato.radios.tr.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

object RecentContentNotificationBuilder {
    /**
     * Builds the click intent for one suggestion slot. The request code is position + 1894, so
     * slots 1 to 4 get codes 1895 to 1898. Distinct codes keep FLAG_UPDATE_CURRENT from merging
     * the slots into one PendingIntent.
     */
    fun createPendingIntent(
        application: MyApplication,
        position: Int,
        recentItem: RecentContentType.Radio
    ): PendingIntent {
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // FLAG_IMMUTABLE only exists from API 23, so it is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        val uri = if((recentItem as Any) is RecentContentType.Podcast) {
            Uri.parse("countryradios://podcasts/0")
        } else Uri.parse("countryradios://radio/${recentItem.radioId}")

        return PendingIntent.getActivity(
            application,
            position + 1894,
            Intent(application, SplashActivity::class.java).apply {
                putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", position)
                data = uri
            },
            flags
        )
    }
    fun loadRemoteImage(
        layout: RemoteViews,
        id: Int,
        imageUrl: String,
        notification: Notification,
        radius: Float,
        size: Int
    ) {
        // An empty URL leaves the view's image untouched. Otherwise Picasso resizes the image to a
        // size × size square and rounds its corners. It then pushes the bitmap into the view and
        // re-notifies under id 1110, which must match the id passed to notify.
        if (imageUrl.isNotEmpty()) {
            Picasso.get().load(imageUrl)
                .resize(size, size)
                .transform(RoundedRectTransformation(radius))
                .tag("NOTIFICATION_SUGGESTIONS")
                .into(layout, id, 1110, notification)
        }
    }

    fun showNotification(
        application: MyApplication,
        radio1: Radio,
        radio2: Radio,
        radio3: Radio,
        radio4: Radio
    ) {
        // Nothing is posted while the device is in car UI mode.
        if(CarModeUtils.isCarUiMode(application)) return

        val nmc = NotificationManagerCompat.from(application)
        // The channel must exist before notify on API 26+, and registering the same id again on
        // every call is permitted.
        nmc.createNotificationChannel(
            NotificationChannelCompat.Builder(
                "CID_SUGGESTIONS",
                NotificationManagerCompat.IMPORTANCE_DEFAULT
            ).setName(application.getString(R.string.TRANS_DRAWER_ROW_FAVORITES))
                .build()
        )
        // Create Pending intents based on the radios
        val pi1 = createPendingIntent(
            application,
            1,
            RecentContentType.Radio(radio1.id)
        )
        val pi2 = createPendingIntent(
            application,
            2,
            RecentContentType.Radio(radio2.id)
        )
        val pi3 = createPendingIntent(
            application,
            3,
            RecentContentType.Radio(radio3.id)
        )
        val pi4 = createPendingIntent(
            application,
            4,
            RecentContentType.Radio(radio4.id)
        )
        // Create the layouts
        val layoutCollapsed = RemoteViews(
            application.packageName,
            R.layout.notification_playable_suggestions_collapsed
        )
        val layoutExpanded = RemoteViews(
            application.packageName,
            R.layout.notification_playable_suggestions_expanded
        )
        // Setup the notification builder + build the resulting object
        val builder = NotificationCompat.Builder(application, "CID_SUGGESTIONS").apply {
            setSmallIcon(R.drawable.ic_status)
            setDefaults(Notification.DEFAULT_SOUND)
            setLocalOnly(true)
            setCustomContentView(layoutCollapsed)
            setCustomBigContentView(layoutExpanded)
            setAutoCancel(true)
            // There is no intent for the notification body, so taps only act through the click
            // intents set on the custom views.
            setContentIntent(null)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }
        // The notification object is built once and handed to every Picasso load, so late images
        // update this same notification.
        val notification = builder.build()
        // Remote image properties
        val imageRadius = application.resources.getDimension(R.dimen.notification_image_corner_radius)
        // Artwork is a quarter of the system screen width, e.g. 1080 px wide gives 270 × 270.
        val imageWidth = Resources.getSystem().displayMetrics.widthPixels / 4
        // Cancel all requests made by Picasso with this tag
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
        // Create the worldwide PI
        val body = application.getString(R.string.TRANS_MORE_THAN_RADIO_STATIONS, "800")
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or PendingIntent.FLAG_IMMUTABLE
        }
        // Request code 2184 lies outside the 1895–1898 range used for the radio slots.
        val playPi = PendingIntent.getActivity(
            application,
            2184,
            Intent(application, SplashActivity::class.java).apply {
                putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
            },
            flags
        )
        // Populate common properties
        listOf(layoutCollapsed, layoutExpanded).forEach {
            it.setOnClickPendingIntent(R.id.app_listen, playPi)
            it.setTextViewText(R.id.app_description, body)
        }
        // Populate expanded properties
        with(layoutExpanded) {
            // Only the expanded layout gets the per-radio click intents, so the collapsed layout's
            // radio items do not open anything.
            setOnClickPendingIntent(R.id.action_play_1, pi1)
            setOnClickPendingIntent(R.id.action_play_2, pi2)
            setOnClickPendingIntent(R.id.action_play_3, pi3)
            setOnClickPendingIntent(R.id.action_play_4, pi4)
        }
        // Exactly the same in both:
        listOf(layoutCollapsed, layoutExpanded).forEach {
            it.setTextViewText(R.id.tv_play_1, radio1.title)
            it.setTextViewText(R.id.tv_play_2, radio2.title)
            it.setTextViewText(R.id.tv_play_3, radio3.title)
            it.setTextViewText(R.id.tv_play_4, radio4.title)

            // Each layout needs its own bitmaps, so four radios across two layouts start eight
            // Picasso requests.
            loadRemoteImage(it, R.id.iv_play_1, radio1.getImageURL(), notification, imageRadius, imageWidth)
            loadRemoteImage(it, R.id.iv_play_2, radio2.getImageURL(), notification, imageRadius, imageWidth)
            loadRemoteImage(it, R.id.iv_play_3, radio3.getImageURL(), notification, imageRadius, imageWidth)
            loadRemoteImage(it, R.id.iv_play_4, radio4.getImageURL(), notification, imageRadius, imageWidth)
        }
        // Send the notification
        nmc.notify(1110, notification)

        // Tracking failures are reported to Crashlytics. The inner runCatching keeps a failure in
        // reporting from escaping showNotification as well.
        kotlin.runCatching { trackSuggestionsNotificationShown() }.onFailure {
            kotlin.runCatching { FirebaseCrashlytics.getInstance().recordException(it) }
        }
    }
}
