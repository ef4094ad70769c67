package com.tordato.countryradios.remoteconfig

import com.tordato.countryradios.remoteconfig.radiotitles.TestRadioTitles

/**
 * The list settings that remote config can change: grid width, the four-item grid of medium
 * phones and the title style of grid tiles. Without a remote config server these are the app's
 * defaults.
 */
data class CountryRadiosUIRemoteConfig(
    val totalSpan: Int,
    val isMediumSmartphone: Boolean,
    val useFourItems: Boolean,
    val testRadioTitles: TestRadioTitles,
)
