/*
 * Builds app-open settings from a remote JSON string. Each key is read in its own runCatching, so
 * a missing or wrongly typed key replaces only that field with its DEFAULT value. Text that is not
 * a JSON object at all yields DEFAULT as a whole.
 */
package com.garlano.coreprovider.ads.appopen

import org.json.JSONObject

data class AppOpenRemoteParameters(
    val isEnabledShowOnResume: Boolean,
    val showOnSplashAfterSession: Int,
    val showOnResumeAfterSession: Int,
    val multipleAds: Boolean,
    val minutesBetweenBackgroundAds: Int,
) {
    companion object {
        /**
         * Used before any remote values arrive and for each field that fails to parse: background
         * showing off, a single ad, session thresholds of 2 and 10 minutes between background ads.
         */
        val DEFAULT = AppOpenRemoteParameters(
            isEnabledShowOnResume = false,
            showOnSplashAfterSession = 2,
            showOnResumeAfterSession = 2,
            multipleAds = false,
            minutesBetweenBackgroundAds = 10,
        )

        fun parse(params: String): AppOpenRemoteParameters {
            return try {
                val json = JSONObject(params)
                AppOpenRemoteParameters(
                    isEnabledShowOnResume = runCatching {
                        json.getBoolean("enable_show_from_background")
                    }.getOrDefault(DEFAULT.isEnabledShowOnResume),
                    showOnSplashAfterSession = runCatching {
                        json.getInt("app_open_splash_session")
                    }.getOrDefault(DEFAULT.showOnSplashAfterSession),
                    showOnResumeAfterSession = runCatching {
                        json.getInt("app_open_from_background_session")
                    }.getOrDefault(DEFAULT.showOnResumeAfterSession),
                    multipleAds = runCatching {
                        json.getBoolean("app_open_multiple")
                    }.getOrDefault(DEFAULT.multipleAds),
                    minutesBetweenBackgroundAds = runCatching {
                        json.getInt("minutes_between_background_ads")
                    }.getOrDefault(DEFAULT.minutesBetweenBackgroundAds),
                )
            } catch (t: Throwable) {
                // Reached when JSONObject rejects the text, for example text that is empty or
                // malformed.
                DEFAULT
            }
        }
    }
}
