/*
 * Action for push-type responses. A click opens the interstitial screen when the notification
 * carries one, and otherwise falls back to the base view intent. Reports carry the geofence event
 * that triggered the push.
 */
package com.zenvovel.ads.actions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.annotations.SerializedName
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.AdType
import com.zenvovel.ads.network.collectors.LocationCollector
import com.zenvovel.ads.data2.UserLocation
import com.zenvovel.ads.push.PushInterstitialActivity

internal class PushAdAction(
    context: Context,
    adResponse: AdResponse,
    extras: Bundle?
) : AdAction(context, adResponse, extras) {

    companion object {

        private const val EXTRA_INTENT = "intent"

    }

    /**
     * The geofence event is read lazily from the Intent parcelled under the "intent" extra; both
     * stay null when the extras or that entry are missing.
     */
    private val fallbackIntent by lazy { extras?.getParcelable<Intent>(EXTRA_INTENT) }
    private val geofencingEvent by lazy { fallbackIntent?.let { GeofencingEvent.fromIntent(it) } }

    override fun createViewIntent(): Intent? {
        val reaction = adResponse.notification?.interstitial ?: return super.createViewIntent()
        return PushInterstitialActivity.createIntent(this, reaction)
    }

    override val payload: Any?
        get() = GeofenceTrigger(this, geofencingEvent)

    override val isSupported: Boolean
        get() = adResponse.hasType(AdType.PUSH)

    // Payload sent along with the click and impression reports
    class GeofenceTrigger(context: Context, event: GeofencingEvent?) {
        // Both fields stay null without an event; triggering geofences are reduced to their
        // request ids.
        @SerializedName("triggeringGeofences")
        val triggeringGeofences: List<String>? = event?.triggeringGeofences?.map { it.requestId }
        @SerializedName("triggeringLocation")
        val triggeringLocation: UserLocation? = event
            ?.triggeringLocation
            ?.let { LocationCollector.collect(context, it, false) }
    }

}
