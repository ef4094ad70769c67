/*
 * Maps a near-me popup location code to its analytics test branch. Each of the four known codes
 * from 1 to 4 maps to one branch. Code 0, which means unspecified, throws NullPointerException,
 * and any other number throws NoWhenBranchMatchedException.
 */
@file:JvmName("NearMePopupRemoteConfigKt")

package com.tordato.countryradios.remoteconfig.nearme

import com.garlano.ituner.analytics2.AnalyticsManager2.LocationPermissionTestBranch

fun Int.toAnalytics(): LocationPermissionTestBranch = when (this) {
    NearMePopupRemoteConfig.UNSPECIFIED_CONFIG -> throw NullPointerException()
    NearMePopupRemoteConfig.NO_POPUP -> LocationPermissionTestBranch.NO_POPUP
    NearMePopupRemoteConfig.POPUP_AT_MAIN_ACTIVITY -> LocationPermissionTestBranch.POPUP_AT_MAIN_ACTIVITY
    NearMePopupRemoteConfig.POPUP_INSIDE_NEAR_ME -> LocationPermissionTestBranch.POPUP_INSIDE_NEAR_ME
    NearMePopupRemoteConfig.POPUP_AFTER_FIRST_PLAY -> LocationPermissionTestBranch.AFTER_PLAY
    else -> throw NoWhenBranchMatchedException()
}
