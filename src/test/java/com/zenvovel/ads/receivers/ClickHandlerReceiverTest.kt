package com.zenvovel.ads.receivers

import android.content.Intent
import android.os.Bundle
import com.zenvovel.ads.AdFormat
import com.zenvovel.ads.AdResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickHandlerReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun click(response: AdResponse, extras: Bundle? = null): Intent {
        ClickHandlerReceiver().onReceive(app, ClickHandlerReceiver.createIntent(app, response, extras))
        // The receiver starts an activity rather than returning a result, so the started intent is
        // read from the shadow.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun storeLinksOpenInTheStoreApp() {
        val opened = click(AdResponse().apply {
            clickUrl = "https://play.google.com/store/apps/details?id=com.example.game&hl=en"
        })
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.example.game", opened.dataString)
    }

    @Test
    fun htmlAdsOpenTheUrlTheirPageClicked() {
        val opened = click(
            AdResponse().apply { format = AdFormat.HTML; clickUrl = "https://example.org/response" },
            Bundle().apply { putString("url", "https://example.org/clicked") }
        )
        // For HTML ads the "url" extra of the click wins over the response's clickUrl.
        assertEquals("https://example.org/clicked", opened.dataString)
    }
}
