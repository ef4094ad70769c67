/*
 * Writes the store URL and the TCF consent answer into the PubMatic SDK config; legacy consent is
 * ignored.
 */
package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.POBInstanceProvider
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

object PubmaticInitializer {
    fun init(storeUrl: String) {
        POBInstanceProvider.getSdkConfig().i = POBApplicationInfo().apply {
            // URL throws MalformedURLException for a string that is not a valid URL, and init does
            // not catch it.
            b = URL(storeUrl)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun updateLegacyConsent(consented: Boolean) {
        // Nothing to do
    }

    fun updateGdprConsent(consented: Boolean, cmpConsentString: String) {
        POBInstanceProvider.getSdkConfig().j = consented
        if (consented) POBInstanceProvider.getSdkConfig().k = cmpConsentString
    }
}
