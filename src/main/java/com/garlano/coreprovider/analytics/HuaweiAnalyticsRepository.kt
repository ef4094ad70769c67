package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle

import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance

/**
 * ### An Analytics Repository implementation focused to Huawei analytics
 *
 * Send custom events and preferences to Huawei Analytics. Also set user properties of the device used.
 *
 */
internal class HuaweiAnalyticsRepository(applicationContext: Context) : AnalyticsRepository {

    private val hiAnalytics: HiAnalyticsInstance = HiAnalytics.getInstance(applicationContext)

    init {
        // Collection is enabled unconditionally here, before any consent is applied.
        hiAnalytics.setAnalyticsEnabled(true)
        hiAnalytics.setAutoCollectionEnabled(true)
        setUserProperty("DEVICE_PLATFORM", "huawei")
    }

    override fun logEvent(eventName: String, bundle: Bundle?) {
        // A null bundle is replaced with an empty one rather than passed through.
        hiAnalytics.onEvent(eventName, bundle ?: Bundle())
    }

    override fun setUserProperty(userProperty: String, value: String?) {
        // Null clears the profile value by sending an empty string.
        hiAnalytics.setUserProfile(userProperty, value ?: "")
    }

}
