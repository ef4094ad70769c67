/*
 * Exposes two millisecond durations and a click count as read-only interstitial settings.
 */
package com.garlano.coreprovider.ads.interstitials

interface InterstitialDynamicParameters {
    val timeToFirstInterstitialMillis : Long
    val timeBetweenInterstitialsMillis : Long
    val clicksNeededForZappingInterstitial : Int
}
