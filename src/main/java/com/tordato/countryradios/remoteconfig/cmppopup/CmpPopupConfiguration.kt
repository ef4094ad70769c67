/*
 * Reads popup timing settings from a JSON string, and a malformed string makes the JSONObject
 * constructor throw. Each negative value becomes 0. A missing or non-numeric first-launch value
 * becomes 0, but a missing popup interval falls back to DEFAULT's one week.
 */
package com.tordato.countryradios.remoteconfig.cmppopup

import org.json.JSONObject

class CmpPopupConfiguration(
    val timeSinceFirstLaunchMinutes: Long,
    val timeSinceLastPopupMinutes: Int,
) {
    companion object {
        fun parse(input: String): CmpPopupConfiguration {
            val json = JSONObject(input)

            val timeSinceFirstLaunchMinutes: Long = runCatching { json.getLong("first_launch_minutes").takeUnless { it < 0 } ?: 0}.getOrElse { 0 }
            val timeSinceLastPopupMinutes: Int = runCatching { json.getInt("time_since_last_popup_minutes").takeUnless { it < 0 } ?: 0}.getOrElse { DEFAULT.timeSinceLastPopupMinutes }

            return CmpPopupConfiguration(timeSinceFirstLaunchMinutes, timeSinceLastPopupMinutes)
        }
        /**
         * 60 * 24 * 7 = 10080 minutes, which is one week.
         */
        val DEFAULT = CmpPopupConfiguration(timeSinceFirstLaunchMinutes = 0, timeSinceLastPopupMinutes = 60 * 24 * 7)
    }
}
