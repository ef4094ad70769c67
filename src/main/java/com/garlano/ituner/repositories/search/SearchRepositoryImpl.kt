/*
 * Normalizes a search query, adds the stored country code, the app codename and the device locale,
 * and passes them to the search endpoints. A blank query never reaches the API: search returns an
 * empty result and searchSingle returns an empty list. search returns grouped station ids and
 * podcasts with a search uuid. searchSingle returns one list of UserSelectable built with the DAO
 * session. searchFeedback reports which result was picked, by position, type and id, under a
 * search uuid.
 */
package com.garlano.ituner.repositories.search

import androidx.core.os.ConfigurationCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import java.util.regex.Pattern

object SearchRepositoryImpl : SearchRepository {
    private fun execute(query: String, searchUuid: String?): SearchResult? {
        // Each run of whitespace, newlines included, becomes one space, so "rock  \n fm" turns
        // into "rock fm". The ends are not trimmed.
        val normalizedQuery = Pattern.compile("\\s+").matcher(query).replaceAll(" ")
        val countryCode = Preferences.getDefaultCountryCode()
        val appCodename = AppSettingsManager.appCodename
        val language = locale

        // A null response makes search return null, which differs from the empty SearchResult
        // given for a blank query.
        val response = API.search2(normalizedQuery, appCodename, countryCode, language, searchUuid)
            ?: return null

        return SearchResult(response.searchUuid, response.stations, response.podcasts)
    }

    private fun executeSingle(query: String, searchUuid: String?): List<UserSelectable> {
        val normalizedQuery = Pattern.compile("\\s+").matcher(query).replaceAll(" ")
        val daoSession = MyApplication.getInstance().daoSession

        val countryCode = Preferences.getDefaultCountryCode()
        val appCodename = AppSettingsManager.appCodename
        val language = locale

        return API.searchSingle(daoSession, normalizedQuery, appCodename, countryCode, language, searchUuid)
    }

    /**
     * The first locale in the app's configuration, in Locale.toString form such as "en_US".
     */
    private val locale: String
        get() = ConfigurationCompat.getLocales(
            MyApplication.getInstance().resources.configuration
        )[0].toString()

    override fun search(query: String, searchUuid: String?): SearchResult? {
        // An empty or whitespace-only query gives a result with a null uuid and no items.
        if (query.isBlank()) {
            return SearchResult()
        }
        return execute(query, searchUuid)
    }

    override fun searchFeedback(
        searchUuid: String,
        position: Int,
        type: SearchFeedbackType,
        id: Long
    ) {
        val appCodename = AppSettingsManager.appCodename
        // The type is converted with toApi before it is sent.
        API.searchFeedback(appCodename, searchUuid, position, type.toApi(), id)
    }

    override fun searchSingle(query: String, searchUuid: String?): List<UserSelectable> {
        return if (query.isBlank()) {
            emptyList()
        } else executeSingle(query, searchUuid)
    }
}
