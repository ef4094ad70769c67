package com.garlano.coreprovider.analytics

import android.os.Bundle

/**
 * One analytics backend that events and user properties are sent to.
 */
interface AnalyticsRepository {
    /**
     * The bundle may be null, since an event need not carry parameters.
     */
    fun logEvent(eventName: String, bundle: Bundle?)

    fun setUserProperty(userProperty: String, value: String?)
}
