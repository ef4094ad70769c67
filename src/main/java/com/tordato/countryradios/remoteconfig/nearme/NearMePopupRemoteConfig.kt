package com.tordato.countryradios.remoteconfig.nearme

/**
 * popupLocation holds one of the companion's location codes, and showAtSession holds a session
 * number.
 */
data class NearMePopupRemoteConfig(
    val popupLocation: Int,
    val showAtSession: Int,
) {

    companion object {

        const val UNSPECIFIED_CONFIG = 0
        const val NO_POPUP = 1
        const val POPUP_AT_MAIN_ACTIVITY = 2
        const val POPUP_INSIDE_NEAR_ME = 3
        const val POPUP_AFTER_FIRST_PLAY = 4

        /**
         * The default shows the popup after the first play, with showAtSession set to 0.
         */
        val DEFAULT = NearMePopupRemoteConfig(popupLocation = POPUP_AFTER_FIRST_PLAY, showAtSession = 0)
    }
}
