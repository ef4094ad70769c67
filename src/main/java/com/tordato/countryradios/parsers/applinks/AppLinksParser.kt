package com.tordato.countryradios.parsers.applinks

import android.net.Uri
import com.tordato.countryradios.parsers.model.AppProxyAction

object AppLinksParser {
    fun parseDeeplink(
        host: String,
        pathSegments: List<String>,
        uri: Uri
    ): AppProxyAction? {
        // When opening an external link such as countryradios://radio/20000, also add it as a favorite?
        val addFavoriteWithoutWarning by lazy {
            uri.getQueryParameter("add_favorite") == "1"
        }
        // For podcasts, radio and tab, pathSegments.first() throws on an empty list. The numeric
        // hosts also throw NumberFormatException when the segment is not a Long.
        return when(host) {
            "podcasts" -> AppProxyAction.ShowPodcastEpisodes(
                pathSegments.first().toLong(),
                addFavoriteWithoutWarning
            )
            "radio" -> AppProxyAction.PlayRadio(
                pathSegments.first().toLong(),
                addFavoriteWithoutWarning
            )
            "tab" -> when(pathSegments.first()) {
                // Radios:
                "nationals" -> AppProxyAction.OpenHomeTab(pathSegments.getOrNull(1))
                "home" -> AppProxyAction.OpenHomeTab(pathSegments.getOrNull(1))
                // Podcasts:
                "podcasts" -> AppProxyAction.MenuPodcasts
                "stations" -> AppProxyAction.MenuStationsOrLocals
                else -> null
            }
            else -> null
        }
    }
}
