package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * ### An Analytics Repository implementation focused to Firebase analytics
 *
 * Send custom events and preferences to Google. Also set user properties of the device used.
 *
 */
internal class FirebaseAnalyticsRepository(val applicationContext: Context) : AnalyticsRepository {

    /**
     * getInstance returns the shared Firebase instance, so several repositories write to the same
     * analytics state.
     */
    private val firebase: FirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

    init {
        // Set once at construction; this repository reports the platform as "huawei", the same
        // value the Huawei repository sets.
        setUserProperty("DEVICE_PLATFORM", "huawei")
    }

    override fun logEvent(eventName: String, bundle: Bundle?) {
        firebase.logEvent(eventName, bundle)
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        firebase.setUserProperty(userProperty, value)
    }

}
