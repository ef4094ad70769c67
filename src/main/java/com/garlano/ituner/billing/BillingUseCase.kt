/*
 * Starts buying the full app through the billing module when that module reports it is
 * initialized. Otherwise it opens proUrl in a viewing activity, and it does nothing when proUrl is
 * empty.
 */
package com.garlano.ituner.billing

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.garlano.coreprovider.billing.BillingModule

private val TAG = BillingUseCase::class.java.simpleName

object BillingUseCase {
    fun triggerAppPurchase(
        billingManager: BillingModule,
        activity: FragmentActivity,
        proUrl: String,
        inAppSku: String) {

        if (billingManager.isInitialized()) {
            // Billing available: purchase in-app
            billingManager.purchaseInapp(activity, inAppSku)
        } else if (proUrl.isNotEmpty()) {
            // Billing not available: open the pro version page
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(proUrl)
                activity.startActivity(browserIntent)
            } catch (e: Exception) { }
        }
    }
}
