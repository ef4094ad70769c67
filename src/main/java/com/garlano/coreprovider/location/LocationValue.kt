/*
 * Holds a latitude and longitude as doubles, compared by value.
 */
package com.garlano.coreprovider.location

data class LocationValue(
    val latitude: Double,
    val longitude: Double
)
