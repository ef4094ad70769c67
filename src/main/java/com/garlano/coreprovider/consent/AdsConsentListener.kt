package com.garlano.coreprovider.consent

/**
 * Told when the user accepts or rejects personalised ads.
 */
interface AdsConsentListener {
    fun onConsentAccepted()

    fun onConsentRejected()
}
