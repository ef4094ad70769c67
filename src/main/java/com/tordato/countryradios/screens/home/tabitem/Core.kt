package com.tordato.countryradios.screens.home.tabitem

import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2

/** The application's modules as the tab item screen gets them. */
object Core {
    /**
     * Both hand out what the application instance holds, rather than building new modules.
     */
    fun createAnalyticsManager(): AnalyticsManager2 = MyApplication.getInstance().analyticsManager

    fun createBillingModule(): BillingModule = MyApplication.getInstance().billingModule
}
