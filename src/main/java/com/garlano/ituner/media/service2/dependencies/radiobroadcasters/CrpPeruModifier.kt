/*
 * Rebuilds a stream URL, swapping any query value that is exactly the TRITON_LSID placeholder for
 * "app:" followed by a listener id that is created once and then read back from preferences.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.app.Application
import android.net.Uri
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.Locale
import java.util.UUID

class CrpPeruModifier(private val application: Application) : StreamModifier {

    /**
     * Generates an uppercase random UUID only when the preference is unset, then stores it, so
     * every later stream request sends the same id.
     */
    private fun getTritonUuid(): String {
        val prefKey = R.string.pref_key_other_crp_triton_lsid
        var uuid = PreferencesHelpers.getStringSetting(application, prefKey, null)
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().uppercase(Locale.US)
            PreferencesHelpers.setStringSetting(application, prefKey, uuid)
        }
        return uuid
    }

    override fun modifyStream(url: String): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon()
            .clearQuery()
        // Each key is re-appended with only its first value, so a key repeated in the URL
        // collapses to a single entry.
        uri.queryParameterNames.forEach { queryKey ->
            // Replace the TRITON_LSID placeholder value with the stored listener id
            var queryValue = uri.getQueryParameter(queryKey)
            if (queryValue == "\${TRITON_LSID}") {
                queryValue = queryValue.replace("\${TRITON_LSID}", "app:${getTritonUuid()}")
            }
            builder.appendQueryParameter(queryKey, queryValue)
        }
        return builder.build().toString()
    }
}
