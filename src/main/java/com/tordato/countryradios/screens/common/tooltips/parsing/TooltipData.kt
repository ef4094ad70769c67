/*
 * Holds one parsed tooltip: its message, the session number it targets, and the screen element it
 * highlights as a sealed ScreenType. The public constructor always sets enabled to true, so only
 * the private one can build a disabled instance. preferenceName turns the screen type into the
 * show-once key for the tooltip.
 */
package com.tordato.countryradios.screens.common.tooltips.parsing

data class TooltipData private constructor(
    val enabled: Boolean,
    val message: String,
    val showOnSessionNumber: Int,
    val screenType: ScreenType,
) {
    constructor(
        message: String,
        showOnSessionNumber: Int,
        screenType: ScreenType,
    ) : this(true, message, showOnSessionNumber, screenType)

    sealed interface ScreenType

    object Unknown : ScreenType
    object HighlightMenuPodcasts : ScreenType
    object HighlightMenuFavorites : ScreenType
    object HighlightPreferences : ScreenType
    data class HighlightHomeTab(
        val tabKey: String?,
        val tabName: String?,
        val tabPosition: Int?,
    ) : ScreenType

    /**
     * Unknown gives an empty string, which the tooltip helper treats as no tracking. A home tab
     * uses its key, then its name, then its position; for example, tabKey "news" gives
     * "pref_key_tooltip_home_key_news".
     */
    val preferenceName: String get() {
        if (screenType == Unknown) return ""
        val name = when (screenType) {
            Unknown -> ""
            HighlightMenuFavorites -> "favorites"
            HighlightMenuPodcasts -> "podcasts"
            HighlightPreferences -> "preferences"
            is HighlightHomeTab -> when {
                screenType.tabKey != null -> "home_key_${screenType.tabKey}"
                screenType.tabName != null -> "home_name_${screenType.tabName}"
                screenType.tabPosition != null -> "home_pos_${screenType.tabPosition}"
                else -> "home"
            }
        }
        return "pref_key_tooltip_$name"
    }
}
