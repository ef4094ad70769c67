/*
 * Adds each paid ad's revenue, in micros, to a running lifetime value kept in ad preferences, then
 * sends the new total to analytics. Values of zero or less are dropped, and non-USD values are
 * sent to the crash reporter as non-fatal errors and dropped, so the stored total stays a USD-only
 * sum.
 */
package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import timber.log.Timber

class ReportAnalyticsLtvUseCase(
    private val analytics: AnalyticsManager2,
    private val preferences: AdPreferencesUseCase,
    private val crashReporter: CrashReporter,
) {

    operator fun invoke(type: PaidAdType, value: PaidAdValue) {

        if (value.valueMicros <= 0) {
            // No reason to store empty LTV value
            return
        }
        if (value.currencyCode != "USD") {
            crashReporter.reportNonFatal(
                IgnoredCurrencyException(value.currencyCode)
            )
            return
        }

        // For example, a stored 1_500_000 plus an ad worth 250_000 gives 1_750_000 micros, which
        // is both saved and sent.
        val totalValue = preferences.analyticsLtv + value.valueMicros

        Timber.tag("Ads")
            .d("Invoked analytics LTV use case $type (total=$totalValue): $value")

        // Update
        preferences.setAnalyticsLtv(totalValue)
        analytics.setUserLtv(totalValue)
    }
}
