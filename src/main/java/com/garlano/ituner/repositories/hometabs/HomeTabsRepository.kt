/*
 * Holds the home screen's tab list in memory. It is filled on first use from the stored copy of
 * the last server response, or from four built-in tabs if there is no stored copy, and it is
 * replaced whenever loadTabs runs. loadTabs is the only path that makes a network request: on
 * success it stores the raw response and marks the result REMOTE, and on failure it falls back to
 * the stored copy and then to the defaults. The lookup methods first run lazyInitCache, so they
 * never trigger a request. The single shared `result` field is read without a lock; only its first
 * fill is synchronized.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIResponse
import timber.log.Timber

class HomeTabsRepository(private val application: Application) {

    /**
     * Wraps the raw string sent to the server. Because it is a data class, equality goes by
     * rawValue, so TopStationsType("NATIONAL") equals NATIONAL.
     */
    data class TopStationsType(val rawValue: String) {
        companion object {
            val AUTO = TopStationsType("AUTO")
            val BY_GEOLOCATION_STATE = TopStationsType("BY_GEOLOCATION_STATE")
            val NATIONAL = TopStationsType("NATIONAL")
            val NATIONAL3_STATE = TopStationsType("NATIONAL3_STATE")
            val STATE3_NATIONAL3_PODCAST3 = TopStationsType("STATE3_NATIONAL3_PODCAST3")
        }
    }

    companion object {
        const val TYPE_FAVORITES: String = "FAVORITES"
        const val TYPE_RECENTS: String = "RECENTS"
        const val TYPE_NEAR_ME: String = "NEAR_ME"
        const val TYPE_POPULAR_MYTUNER: String = "COUNTRY_TOP"
        const val TYPE_POPULAR_REGIONALS: String = "REGIONAL_APP_COUNTRY_TOP"
    }

    /**
     * Volatile so that the unlocked reads in lazyInitCache and the getters see a result assigned
     * by another thread.
     */
    @Volatile
    private var result: HomeTabsResult? = null

    /**
     * Built-in tabs carry empty item lists, in the order recents, favorites, top and near me.
     */
    private fun getDefaultTabs(): List<HomeTabInfo> = listOf(
        HomeTabInfo(
            application.getString(R.string.TRANS_HOME_HEADER_RECENTS),
            TYPE_RECENTS,
            emptyList()
        ),
        HomeTabInfo(
            application.getString(R.string.TRANS_HOME_HEADER_FAVORITES),
            TYPE_FAVORITES,
            emptyList()
        ),
        HomeTabInfo(
            application.getString(R.string.TRANS_HOME_HEADER_TOP),
            TYPE_POPULAR_REGIONALS,
            emptyList()
        ),
        HomeTabInfo(
            application.getString(R.string.TRANS_HOME_HEADER_NEAR_ME),
            TYPE_NEAR_ME,
            emptyList()
        ),
    )

    private fun getFromServer(topStationsType: TopStationsType?): Result<List<APIResponse.HomeTab>> =
        apiDataSourceGetTabs(application, topStationsType)

    /**
     * Read or parse errors are logged and turned into null, so a damaged stored value leads to the
     * defaults instead of an exception.
     */
    private fun getLocalCache(): List<HomeTabInfo>? = runCatching { cacheDataSourceGetTabs(application) }
        .onFailure { Timber.e(it, "Home tabs: local cache error") }
        .getOrNull()
        ?.map { it.toDomain() }

    private fun lazyInitCache() {
        if (this.result != null) return

        synchronized(this) {
            // Checked again inside the lock because another thread may have filled result while
            // this one was waiting.
            if (this.result != null) return

            // Prefer the cached server tabs, otherwise fall back to the static defaults.
            val cachedTabs = getLocalCache()
            this.result = if (cachedTabs != null) {
                HomeTabsResult(cachedTabs, HomeTabsResult.Source.FALLBACK_CACHED)
            } else {
                HomeTabsResult(getDefaultTabs(), HomeTabsResult.Source.FALLBACK_STATIC)
            }
        }
    }

    private fun setLocalCache(tabs: List<APIResponse.HomeTab>) =
        cacheDataSourceSetTabs(application, tabs)

    /**
     * Returns the first matching tab in list order, or null if none matches.
     */
    fun getTabWithPredicate(predicate: (HomeTabInfo) -> Boolean): HomeTabInfo? {
        lazyInitCache()
        val tabs = result?.tabs ?: return null
        for (tab in tabs) if (predicate.invoke(tab)) return tab
        return null
    }

    fun getTabWithType(type: String): HomeTabInfo? {
        lazyInitCache()
        return result!!.tabs.firstOrNull { it.type == type }
    }

    /**
     * Blocks the caller for the request, up to the ten-second wait in apiDataSourceGetTabs.
     * Without forceRefresh, only a REMOTE result is reused; a cached or static fallback still
     * triggers a new request.
     */
    fun loadTabs(topStationsType: TopStationsType?, forceRefresh: Boolean): HomeTabsResult {
        lazyInitCache()

        if (!forceRefresh && result?.source == HomeTabsResult.Source.REMOTE) {
            return result!!
        }

        val tabsResult = getFromServer(topStationsType)

        if (tabsResult.isSuccess) {
            val serverTabs = tabsResult.getOrThrow()
            // The raw server tabs are stored before mapping, so the next lazy init starts from
            // this response.
            setLocalCache(serverTabs)
            val tabsDomain = serverTabs.map { it.toDomain() }
            val result = HomeTabsResult(tabsDomain, HomeTabsResult.Source.REMOTE)
            this.result = result
            return result
        } else {
            Timber.d("Home tabs request failed: ${tabsResult.exceptionOrNull()}")

            // Reads the stored copy again rather than reusing result.
            val cache = getLocalCache()
            if (cache != null) {
                val result = HomeTabsResult(cache, HomeTabsResult.Source.FALLBACK_CACHED)
                this.result = result
                return result
            } else {
                val result = HomeTabsResult(getDefaultTabs(), HomeTabsResult.Source.FALLBACK_STATIC)
                this.result = result
                return result
            }
        }
    }
}
