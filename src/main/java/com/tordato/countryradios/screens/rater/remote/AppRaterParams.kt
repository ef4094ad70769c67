/*
 * Holds the settings for the rating prompt: an on/off switch, a zapping count and a minimum number
 * of sessions.
 */
package com.tordato.countryradios.screens.rater.remote

data class AppRaterParams(
    val enabled: Boolean,
    val zappingCount: Int,
    val minimumSessions: Int,
) {
    companion object {
        val DEFAULT = AppRaterParams(
            enabled = true,
            zappingCount = 2,
            minimumSessions = 5,
        )
        /**
         * Same numbers as DEFAULT, with only enabled switched off.
         */
        val DISABLED = AppRaterParams(
            enabled = false,
            zappingCount = 2,
            minimumSessions = 5,
        )
    }
}
