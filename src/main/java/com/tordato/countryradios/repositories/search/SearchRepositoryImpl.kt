/*
 * Runs a catalogue search in a single suspend call. It strips generic radio words and extra
 * whitespace from the user's query, then reads the device locale. It passes both, with the DAO
 * session, the app codename and the default country code, to API.search2. The stations and
 * podcasts that come back are wrapped in a SearchResult. Being an object, it keeps no state
 * between calls.
 */
package com.tordato.countryradios.repositories.search

import android.os.Build
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API
import kotlin.text.Regex

object SearchRepositoryImpl : SearchRepository {

    suspend fun search(query: String): SearchResult {
        // A blank query skips the API and yields two empty lists. The check runs before stripping,
        // so "FM radio" still goes on and reaches the API as a single space.
        if (query.isBlank()) return SearchResult()

        // Strip generic radio words (in several languages) before searching
        val strippedQuery =
            query.replace(Regex("radio|FM|AM|unknown|DAB|kbps|MHz|rádio|无线电|radyo|Радио|Радіо|ラジオ|라디오|rádió|रेडियो|Útvarp|Rozhlas|راديو|电台|電台"), "")
        // Removing words leaves gaps, so runs of whitespace collapse to one space: "Jazz FM Paris"
        // becomes "Jazz  Paris" and then "Jazz Paris". Leading and trailing spaces are not
        // trimmed.
        val queryToSearch = strippedQuery.replace("\\s+".toRegex(), " ")

        // From API 24 (N) onward the first entry of the locale list is used. Older versions read
        // the single configuration locale. Either way toString gives a form such as "en_US".
        val locale = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> MyApplication.getInstance().resources.configuration.locales[0].toString()
            else -> MyApplication.getInstance().resources.configuration.locale.toString()
        }

        val results = API.search2(
            MyApplication.getInstance().daoSession,
            queryToSearch,
            AppSettingsManager.getInstance().appCodename,
            Preferences.getDefaultCountryCode(),
            locale
        )

        return SearchResult(results.stations, results.podcasts)
    }
}
