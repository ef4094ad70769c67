/*
 * Shows the privacy policy page in a WebView inside an alert dialog with a single OK button. The
 * binding's progress bar stays visible until the page finishes loading. Any exception while
 * building or showing the dialog is logged, not thrown to the caller.
 */
package com.garlano.coreprovider.ads.notgdpr

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.databinding.WebviewConsentLayoutBinding
import timber.log.Timber

internal object PrivacyPolicy {
    fun showScreen(activity: Activity)  {
        try {
            val dialogBinding = WebviewConsentLayoutBinding.inflate(activity.layoutInflater)

            dialogBinding.webview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    dialogBinding.progressBar.visibility = View.GONE
                }
            }
            dialogBinding.webview.settings.apply {
                javaScriptEnabled = true
            }
            dialogBinding.webview.loadUrl("https://www.sample-publisher.example/mobile/privacy-policy/")

            // The button is styled only after show(), because AlertDialog.getButton returns null
            // before the dialog is shown. The OK listener is empty because a dialog button
            // dismisses the dialog by itself.
            AlertDialog.Builder(activity)
                .setView(dialogBinding.root)
                .setNegativeButton(android.R.string.ok) { _, _ -> }
                .show()
                .also { dialog ->
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).apply {
                        setBackgroundResource(R.drawable.legacy_ripple_consent_close)
                        setTextColor(ContextCompat.getColor(dialog.context, R.color.legacy_consent_light))
                    }
                }
        } catch (e: Exception) {
            Timber.e(e, "Error while loading privacy terms")
        }
    }
}
