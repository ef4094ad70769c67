// Stand-ins for the Tappx SDK's public entry points (the SDK is not served): Tappx, the privacy
// manager interface the app's TappxInitializer calls, and the consent screen, which shows the
// consent HTML it is given.
package com.tappx.sdk.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import com.tappx.privacy.PrivacyManagerProvider

interface TappxPrivacyManager {
    fun grantPersonalInfoConsent()
    fun denyPersonalInfoConsent()
}

object Tappx {
    @JvmStatic
    fun getPrivacyManager(context: Context): TappxPrivacyManager =
        PrivacyManagerProvider.getInstance(context).getManager()
}

class PrivacyConsentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(WebView(this).apply {
            loadData(intent.getStringExtra(EXTRA_HTML).orEmpty(), "text/html", "UTF-8")
        })
    }

    companion object {
        const val EXTRA_HTML = "html"
        const val EXTRA_MARK_CHOICE = "markChoice"
    }
}
