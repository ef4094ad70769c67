package com.garlano.coreprovider.billing.model

/**
 * Abstraction of an SKU from Google Play
 *
 * @property sku sku id
 * @property priceMicros price in micro-units
 * @property currencyCode currency code
 */
data class AppSkuPrice(
    val sku: String,
    val priceMicros: Long,
    val currencyCode: String
)
