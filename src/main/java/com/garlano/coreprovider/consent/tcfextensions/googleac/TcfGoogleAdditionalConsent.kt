package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * The Google Additional Consent answers for ad technology providers, by provider id.
 */
interface TcfGoogleAdditionalConsent {
    fun hasUserConsented(provider: String): Boolean

    /**
     * Disclosure and consent are separate answers: a provider can be disclosed without being
     * consented to.
     */
    fun wasDisclosed(provider: String): Boolean
}
