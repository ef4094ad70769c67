package com.tordato.countryradios.remoteconfig

import com.tordato.countryradios.remoteconfig.radiotitles.TestRadioTitles
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData

/**
 * The list settings that remote config can change: grid width, the four-item grid of medium
 * phones and the title style of grid tiles; and the session tooltips of the main screen. Without a
 * remote config server these are the app's defaults.
 */
data class CountryRadiosUIRemoteConfig @JvmOverloads constructor(
    val totalSpan: Int,
    val isMediumSmartphone: Boolean,
    val useFourItems: Boolean,
    val testRadioTitles: TestRadioTitles,
    val tooltips: List<TooltipData> = emptyList(),
)
