package com.garlano.ituner.application.providers

import android.app.SearchManager
import android.net.Uri
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.DataTestSupport
import com.garlano.mytuner.dataprovider.api.API
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchContentProviderTest {

    /** The system's search asks the manifest's provider for suggestions, the query as its argument. */
    private fun suggestions(query: String): List<List<String?>> {
        // Registers the provider under the same authority the URI below uses; if the two strings
        // differ, the resolver finds no provider and the query returns null.
        Robolectric.setupContentProvider(SearchContentProvider::class.java, "com.tordato.radios.tr.search")
        val uri = Uri.parse("content://com.tordato.radios.tr.search/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        // The query text goes in selectionArgs, the fourth argument, as the system's search passes
        // it. The `!!` fails the test on a null cursor, and `use` closes the cursor once it has
        // been read.
        return RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, arrayOf(query), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c else null }.map {
                listOf(SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)
                    .map { column -> c.getString(c.getColumnIndexOrThrow(column)) }
            }.toList()
        }
    }

    @Test
    fun suggestionsComeFromTheContentSearch() {
        val stub = DataTestSupport.startStub()
        try {
            DataTestSupport.openDatabase()
            // Loads the catalogue from the stub before searching; check throws if the update
            // reports failure.
            check(API.updateRadios(MyApplication.getInstance().daoSession, 0, "countryradios", "1.0", "tr_TR"))
            assertEquals(
                listOf(listOf("Türkü Radyo", "local_search/radio", "1003"), listOf("Türkü Sohbetleri", "local_search/podcast", "502")),
                suggestions("türkü")
            )
            // the server down: no suggestions
            DataTestSupport.serverDown()
            // With the server down, the same query yields an empty cursor rather than an error.
            assertEquals(emptyList<List<String?>>(), suggestions("türkü"))
        } finally {
            DataTestSupport.stopStub(stub)
        }
    }
}
