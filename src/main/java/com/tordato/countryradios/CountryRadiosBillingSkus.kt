/*
 * Holds the one billing product ID treated as unlocking the app.
 */
package com.tordato.countryradios

object CountryRadiosBillingSkus {
  val APP_UNLOCK_SKUS: List<String> = mutableListOf("remove_ads")
}
