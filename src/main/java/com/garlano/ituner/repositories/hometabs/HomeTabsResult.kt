/*
 * Pairs the tab list with its origin: server, stored copy, or built-in defaults.
 */
package com.garlano.ituner.repositories.hometabs

data class HomeTabsResult(val tabs: List<HomeTabInfo>, val source: Source) {
    enum class Source {
        REMOTE,
        FALLBACK_CACHED,
        FALLBACK_STATIC
    }
}
