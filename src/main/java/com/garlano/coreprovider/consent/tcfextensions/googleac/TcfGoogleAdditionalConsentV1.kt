package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Google Additional Consent Mode V1
 */
class TcfGoogleAdditionalConsentV1 private constructor(
    private val atpProviders: List<String>,
) : TcfGoogleAdditionalConsent {

    companion object {
        /**
         * Splitting "" yields a list holding one empty string, so an empty field never matches a
         * real provider id.
         */
        fun decode(acProviders: String): TcfGoogleAdditionalConsentV1 {
            val providers = acProviders.split(".")
            return TcfGoogleAdditionalConsentV1(providers)
        }
    }

    /*
     * >>> In V1 specification, if provider was included, the user has consented to it.
     */
    override fun hasUserConsented(provider: String): Boolean = atpProviders.contains(provider)

    /*
     * >>> In V1 there is no such thing as "disclosed".
     */
    override fun wasDisclosed(provider: String): Boolean = false
}
