// Stand-ins for the Tappx SDK's consent data classes (not in the tree). The Tappx consent server
// is not rebuilt: ConsentStore's requests answer with an error, as with no server.
package com.tappx.ads.core.internal.data

import android.content.SharedPreferences
import com.tappx.ads.core.internal.ErrorCallback
import com.tappx.ads.core.internal.SuccessCallback
import com.tappx.privacy.ConsentChoice

class ConsentStore {
    /** asks the server for the consent to show */
    fun request(success: SuccessCallback, error: ErrorCallback) = error.onError(UNAVAILABLE)

    /** sends the stored choice, answered ageSeconds ago */
    fun request(ageSeconds: Long, choice: ConsentChoice, success: SuccessCallback, error: ErrorCallback) =
        error.onError(UNAVAILABLE)

    private companion object {
        const val UNAVAILABLE = "consent server not available"
    }
}

class ConsentRepository(private val storage: SharedPreferences) {
    fun setGdprConsent(value: String) {
        storage.edit().putString("tappx_privacy_gdpr_consent", value).apply()
    }
}
