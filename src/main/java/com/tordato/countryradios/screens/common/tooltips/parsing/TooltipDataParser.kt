/*
 * Turns a JSON response body into a list of TooltipData. It returns an empty list when the body is
 * not a JSON object, when the root enabled flag is missing or false, or when there is no tooltips
 * array. parseRoot walks the array in order, skips entries that are not objects, and keeps only
 * the entries that parseOne accepts.
 */
package com.tordato.countryradios.screens.common.tooltips.parsing

import android.net.Uri
import org.json.JSONObject

object TooltipDataParser {

    fun parseRoot(responseBody: String): List<TooltipData> {
        val root = runCatching { JSONObject(responseBody) }.getOrNull() ?: return emptyList()
        val enabled = root.optBoolean("enabled", false)
        if (!enabled) return emptyList()
        val tooltips = root.optJSONArray("tooltips") ?: return emptyList()
        return buildList {
            for (i in 0 until tooltips.length()) {
                val json = tooltips.optJSONObject(i) ?: continue
                parseOne(json)?.also { add(it) }
            }
        }
    }

    private fun parseOne(json: JSONObject): TooltipData? {
        // An entry is kept only if it is enabled, has a non-blank message and has a sessionNumber
        // of zero or more. A missing sessionNumber defaults to -1 and the entry is dropped.
        if (!json.optBoolean("enabled", false)) return null
        val message = json.optString("message", "")
        val showOnSessionNumber = json.optInt("sessionNumber", -1)
        if (message.isBlank() || showOnSessionNumber < 0) return null
        val screenTypeRaw = json.optString("screenType", "")
        val sanitizedScreenType = screenTypeRaw.lowercase()
        // Fixed names match regardless of case. A value that starts with "home" is parsed as a URI
        // from the raw text; for example, "home?name=News" gives a HighlightHomeTab with only
        // tabName "News". Key wins over name, and name wins over position. A non-integer position
        // counts as absent, and any unmatched value becomes Unknown, which still produces a
        // tooltip.
        val screenType = when {
            sanitizedScreenType == "podcasts" -> TooltipData.HighlightMenuPodcasts
            sanitizedScreenType == "favorites" -> TooltipData.HighlightMenuFavorites
            sanitizedScreenType == "preferences" -> TooltipData.HighlightPreferences
            sanitizedScreenType.startsWith("home") -> {
                val uri = Uri.parse(screenTypeRaw)
                val tabKey by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { uri.getQueryParameter("key") }
                val tabName by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { uri.getQueryParameter("name") }
                val tabPosition by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { uri.getQueryParameter("position")?.toIntOrNull() }
                when {
                    tabKey != null -> TooltipData.HighlightHomeTab(tabKey = tabKey, tabName = null, tabPosition = null)
                    tabName != null -> TooltipData.HighlightHomeTab(tabKey = null, tabName = tabName, tabPosition = null)
                    tabPosition != null -> TooltipData.HighlightHomeTab(tabKey = null, tabName = null, tabPosition = tabPosition)
                    else -> TooltipData.Unknown
                }
            }
            else -> TooltipData.Unknown
        }
        return TooltipData(message, showOnSessionNumber, screenType)
    }

}
