/*
 * Supplies the test device identifiers for ads, which is always an empty list.
 */
package com.garlano.coreprovider.test

object AdMobTestDevices {
  fun getTestDevices(): List<String> = emptyList()
}
