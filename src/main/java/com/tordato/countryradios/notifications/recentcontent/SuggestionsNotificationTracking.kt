package com.tordato.countryradios.notifications.recentcontent

import com.garlano.ituner.MyApplication

/**
 * MyApplication must already be created, since the analytics manager comes from its instance.
 */
fun trackSuggestionsNotificationShown() = MyApplication.getInstance().analyticsManager.suggestionsNotificationShown()
