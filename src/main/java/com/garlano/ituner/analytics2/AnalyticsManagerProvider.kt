package com.garlano.ituner.analytics2

import android.content.Context

import com.garlano.coreprovider.analytics.AnalyticsRepository
import com.garlano.coreprovider.analytics.FirebaseAnalyticsRepository
import com.garlano.coreprovider.analytics.HuaweiAnalyticsRepository

/**
 * Provides a configured [AnalyticsManager2].
 *
 * Creates the [AnalyticsManager2] with provided repositories for event logging.
 */
object AnalyticsManagerProvider {

    /**
     * Returns the implementation of the [AnalyticsManager2].
     *
     * @param applicationContext The current application context
     *
     * @return The configured [AnalyticsManager2] implementation.
     */
    fun getAnalyticsManager(applicationContext: Context): AnalyticsManager2 {
        // Every call builds a new manager with new repositories, and each event is sent to both
        // Firebase and Huawei analytics, in that order.
        return AnalyticsManager2Impl(
                listOf<AnalyticsRepository>(
                        FirebaseAnalyticsRepository(applicationContext),
                        HuaweiAnalyticsRepository(applicationContext)
                )
        )
    }
}
