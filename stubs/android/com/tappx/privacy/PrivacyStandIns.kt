// Stand-ins for the Tappx SDK's privacy classes that are not in the tree (the SDK is not served):
// the stored consent state, the choice values, the consent screen intent and the manager that the
// app's TappxInitializer reaches through Tappx.getPrivacyManager. Called members only.
package com.tappx.privacy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.tappx.sdk.android.PrivacyConsentActivity
import com.tappx.sdk.android.TappxPrivacyManager

enum class ConsentChoice(private val granted: Boolean) {
    GRANTED_USER(true), DENIED_USER(false), GRANTED_DEVELOPER(true), DENIED_DEVELOPER(false), MISSING_ANSWER(false);

    fun isGranted() = granted
}

/** The consent state in the SDK's storage, under the tappx_* keys PrivacyConsentManager also reads. */
class Preferences(@JvmField val prefs: SharedPreferences) {

    /** null when no answer is stored */
    fun getConsent(): Boolean? =
        if (prefs.contains(KEY_ACCEPTED)) prefs.getBoolean(KEY_ACCEPTED, false) else null

    fun setConsent(consent: Boolean, html: String?) {
        prefs.edit().putBoolean(KEY_ACCEPTED, consent).putString(KEY_HTML, html).apply()
    }

    fun getChoice(): ConsentChoice =
        prefs.getString(KEY_CHOICE, null)?.let { ConsentChoice.valueOf(it) } ?: ConsentChoice.MISSING_ANSWER

    fun setChoice(choice: ConsentChoice) {
        prefs.edit().putString(KEY_CHOICE, choice.name).apply()
    }

    /** A developer's answer replaces the stored choice even when it is the same one. */
    fun clearDeveloperOverride() {
        prefs.edit().remove(KEY_CHOICE).apply()
    }

    fun setShowDisclaimer(show: Boolean) {
        prefs.edit().putBoolean(KEY_DISCLAIMER, show).apply()
    }

    fun getConsentTimestamp() = prefs.getLong("tappx_consent_timestamp", 0L)

    fun toAppliesValue(applies: Boolean?) = when (applies) {
        null -> -1
        true -> 1
        false -> 0
    }

    private companion object {
        const val KEY_ACCEPTED = "tappx_privacy_accepted"
        const val KEY_HTML = "tappx_privacy_consent_html"
        const val KEY_CHOICE = "tappx_privacy_choice"
        const val KEY_DISCLAIMER = "tappx_privacy_disclaimer"
    }
}

class ConsentSnapshot(val consent: Boolean?, val choice: ConsentChoice, val gdprConsent: String?, val timestamp: Long)

/** What the consent server answers. */
class ConsentResponse(
    private val accepted: Boolean,
    private val html: String?,
    private val gdprConsent: String?,
    private val extra: String?
) {
    fun isAccepted() = accepted
    fun getHtml() = html
    fun getGdprConsent() = gdprConsent
    fun getExtra() = extra
}

object ConsentIntents {
    @JvmStatic
    fun createIntent(context: Context, html: String?, markChoice: String?): Intent =
        Intent(context, PrivacyConsentActivity::class.java)
            .putExtra(PrivacyConsentActivity.EXTRA_HTML, html)
            .putExtra(PrivacyConsentActivity.EXTRA_MARK_CHOICE, markChoice)
}

/** The app's calls record the developer's (the app's) answer. */
class PrivacyManagerImpl(private val manager: PrivacyConsentManager) : TappxPrivacyManager {
    override fun grantPersonalInfoConsent() = manager.grantDeveloper()
    override fun denyPersonalInfoConsent() = manager.denyDeveloper()
}
