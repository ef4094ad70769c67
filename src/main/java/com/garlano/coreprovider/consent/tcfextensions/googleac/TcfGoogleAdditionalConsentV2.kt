package com.garlano.coreprovider.consent.tcfextensions.googleac

/**
 * Google Additional Consent Mode V2
 */
class TcfGoogleAdditionalConsentV2 private constructor(
    private val userConsentedAtpProviders: List<String>,
    private val disclosedAtpProviders: List<String>,
) : TcfGoogleAdditionalConsent {

    companion object {
        fun decode(
            acProviders: String,
            disclosedAcProviders: String,
        ): TcfGoogleAdditionalConsentV2 {
            val consentedProviders = acProviders.split(".")
            // If "dv." is absent, substringAfter returns the whole field, which is then split as
            // provider ids.
            val disclosedProviders = disclosedAcProviders.substringAfter("dv.")
            // Guards the empty case, since splitting "" would give a list with one empty entry.
            val disclosedProvidersList = if (disclosedProviders.isNotEmpty()) {
                disclosedProviders.split(".")
            } else emptyList()

            return TcfGoogleAdditionalConsentV2(
                userConsentedAtpProviders = consentedProviders,
                disclosedAtpProviders = disclosedProvidersList,
            )
        }
    }

    /*
     * >>> In V2 specification, if provider was included, the user has consented to it (same as V1)
     */
    override fun hasUserConsented(provider: String): Boolean =
        userConsentedAtpProviders.contains(provider)

    /*
     * >>> In V2 specification, if provider was disclosed to the user:
     * - Provider added on the dv (disclosed vendors) group, and/or
     * - Provider added on the regular group (even if user didn't consent to it)
     */
    override fun wasDisclosed(provider: String): Boolean =
        disclosedAtpProviders.contains(provider) || userConsentedAtpProviders.contains(provider)
}
