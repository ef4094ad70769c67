/*
 * Revenue from one paid ad event in millionths of a currency unit (for example 1500000 means 1.5),
 * tagged with its precision.
 */
package com.garlano.coreprovider.ads.domain

data class PaidAdValue(
    val valueMicros: Long,
    val currencyCode: String,
    val precision: Precision,
) {
    enum class Precision {
        UNKNOWN,
        ESTIMATED,
        PUBLISHER_PROVIDED,
        PRECISE,
    }
}
