/*
 * Declares four ad modes as plain constants, with no attached values or behavior.
 */
package com.garlano.coreprovider.consent.model

enum class AdsMode {
    PERSONALIZED,
    NON_PERSONALIZED,
    LIMITED_ADS,
    NONE
}
