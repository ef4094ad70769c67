package com.garlano.coreprovider.consent.tcfextensions.googleac

/*
 * Proxy implementation of AC that:
 *  returns false for any provider.
 */
object TcfGoogleAdditionalConsentNoop : TcfGoogleAdditionalConsent {
    /**
     * Fallback answers false for every provider, so a malformed string grants no consent.
     */
    override fun hasUserConsented(provider: String): Boolean = false
    override fun wasDisclosed(provider: String): Boolean = false
}
