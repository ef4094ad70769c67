/*
 * Runs geofence transition broadcasts as background work and turns a qualifying enter or exit into
 * a push notification. enqueue passes an intent to JobIntentService, which later calls
 * onHandleWork with that intent. The ad response shown comes from the same intent.
 */
package com.zenvovel.ads.geofencing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.ZenvovelLog
import com.zenvovel.ads.push.PushNotifier

/**
 * Handles the geofence logic of the SDK
 */
internal class GeofenceIntentService : JobIntentService() {

    companion object {
        /**
         * Only enter and exit transitions pass; dwell or any other value makes onHandleWork return
         * without notifying.
         */
        private val transitions = listOf(
            Geofence.GEOFENCE_TRANSITION_ENTER,
            Geofence.GEOFENCE_TRANSITION_EXIT
        )
        fun enqueue(context: Context, intent: Intent) {
            // Every call uses this one fixed job ID, so all work goes into the same
            // JobIntentService queue.
            enqueueWork(context, GeofenceIntentService::class.java, 80471232, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        ZenvovelLog.i("Geofence job service called")
        val event = GeofencingEvent.fromIntent(intent) ?: return

        @Suppress("DEPRECATION")
        if (event.hasError()) {
            ZenvovelLog.e("Geofence job error: ${event.errorCode}")
            return
        }

        @Suppress("DEPRECATION")
        if (event.geofenceTransition !in transitions)
            return

        // The triggering intent is wrapped into the extras bundle handed to PushNotifier. Without
        // an "adResponse" extra, nothing is sent.
        AdResponse.get(intent, "adResponse")?.let { response ->
            val data = Bundle().apply {
                putParcelable("intent", intent)
            }
            PushNotifier(this, response, data).send()
        }
    }

}
