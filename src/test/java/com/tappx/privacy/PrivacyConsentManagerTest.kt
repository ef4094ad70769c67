package com.tappx.privacy

import com.tappx.sdk.android.Tappx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = PrivacyManagerProvider.getInstance(app).createConsentManager()

    @Test
    fun theAppsAnswerIsStoredAsTheDevelopersChoiceAndWaitsForSync() {
        // Consent given through the public Tappx API is stored as the developer's choice, not the
        // user's.
        Tappx.getPrivacyManager(app).grantPersonalInfoConsent()
        assertEquals(ConsentChoice.GRANTED_DEVELOPER, manager.consentState.choice)
        // the consent server is not reachable: the choice stays marked for a later sync
        assertTrue(manager.preferences.prefs.getBoolean("tappx_sync_required", false))

        Tappx.getPrivacyManager(app).denyPersonalInfoConsent()
        assertEquals(ConsentChoice.DENIED_DEVELOPER, manager.consentState.choice)
        // After a denial the manager reports no consent.
        assertFalse(manager.hasConsent())
    }

    @Test
    fun consentOlderThanAYearIsForgotten() {
        // 366 days, one day past a year.
        val yearAndADay = TimeUnit.DAYS.toSeconds(366)
        manager.preferences.prefs.edit()
            .putBoolean("tappx_privacy_accepted", true)
            .putLong("tappx_consent_timestamp", System.currentTimeMillis() / 1000 - yearAndADay)
            .apply()

        // Checking consent is what drops the stale answer, so getConsent() is null afterwards.
        manager.ensureConsent(app, null)
        assertNull(manager.preferences.getConsent())
    }
}
