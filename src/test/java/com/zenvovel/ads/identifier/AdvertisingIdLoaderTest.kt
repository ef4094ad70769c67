package com.zenvovel.ads.identifier

import android.provider.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdLoaderTest {

    @Test
    fun withoutPlayServicesTheIdComesFromTheSystemSettings() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric has no Play Services, so the id and the limit flag come from these secure
        // settings; 1 reads as true.
        Settings.Secure.putString(app.contentResolver, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d")
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", 1)

        assertEquals(
            AdvertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", true),
            AdvertisingIdLoader.awaitAdvertisingId(app)
        )
    }
}
