/*
 * Finds the remote-config tooltip set for the current session number and shows it on the main
 * activity if it is enabled and not yet shown. The lookup runs in the caller's context, while
 * display is launched on the main dispatcher in the given scope, so invoke returns without
 * waiting. Depending on the screen type, it either selects the home tab and posts a highlight
 * action to the activity's view model, or anchors a balloon to a bottom bar tab through
 * TooltipUtils.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.view.View
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.radios.tr.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.skydoves.balloon.BalloonPersistence
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SessionTooltipLookup(
    private val remoteConfig: CountryRadiosUIRemoteConfig,
    private val activity: MainActivity
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The count must equal showOnSessionNumber exactly. A tooltip set for 3 is picked only
        // while the count is 3.
        val sessionsCount =
            MyApplication.getInstance().getAppUsageTrackerModule().getSessionsCount()
        val tooltips = remoteConfig.tooltips
        // firstOrNull picks only the first tooltip for this session number. If that one is
        // disabled or already shown, later matches are never tried.
        tooltips
            .firstOrNull { it.showOnSessionNumber == sessionsCount }
            ?.takeIf {
                // Only tooltips that were never shown before
                it.enabled &&
                    BalloonPersistence.getInstance(activity.applicationContext).shouldShowUp(it.preferenceName, 1)
            }?.let { tooltipData ->
                scope.launch(Dispatchers.Main) {
                    val preferenceName = tooltipData.preferenceName
                    // Check again on the main thread before showing: the count may have changed
                    // after the first check and before this coroutine ran.
                    if (!BalloonPersistence.getInstance(activity.applicationContext).shouldShowUp(preferenceName, 1)) {
                        return@launch
                    }
                    val screenType = tooltipData.screenType
                    // HighlightHomeTab is matched by type because it carries data, while the other
                    // screen types are compared with ==. A type that matches no branch shows
                    // nothing.
                    if (screenType is TooltipData.HighlightHomeTab) {
                        val message = tooltipData.message
                        // Switches to the home tab before posting the action. The guard skips
                        // re-selecting a tab that is already selected.
                        if (activity.binding.crBottombar.selectedItemId != R.id.tab_home) {
                            activity.binding.crBottombar.selectedItemId = R.id.tab_home
                        }
                        // postValue delivers the value to observers on a later main-thread pass,
                        // even though this coroutine already runs on Main.
                        activity.viewModel.mutableUserActions.postValue(
                            MainActivityViewModel.UserAction.TooltipHighlightHomeTab(
                                message,
                                screenType,
                                preferenceName
                            )
                        )
                    } else if (screenType == TooltipData.HighlightMenuFavorites) {
                        val message = tooltipData.message
                        // This flag decides how the favorites tooltip appears. When it is true,
                        // the balloon is anchored to the favorites tab. When it is false, the
                        // tooltip becomes a home tab highlight aimed at FAVORITES, with the same
                        // preference name.
                        if (FirebaseRemoteConfig.getInstance()
                                .getBoolean("BETA_REGIONALS_ENABLED")
                        ) {
                            // If the bottom bar has no favorites tab view, the coroutine ends and
                            // nothing is shown.
                            val v = activity.binding.crBottombar.findViewById<View>(
                                R.id.tab_favorites
                            ) ?: return@launch
                            TooltipUtils.showTooltip(
                                activity,
                                message,
                                R.drawable.icon_favorites_alternative_white,
                                v,
                                preferenceName,
                                showTooltipFavorites(activity)
                            )
                        } else {
                            if (activity.binding.crBottombar.selectedItemId != R.id.tab_home) {
                                activity.binding.crBottombar.selectedItemId = R.id.tab_home
                            }
                            // The home highlight path is reused with a HighlightHomeTab built
                            // here, holding only the FAVORITES target and two nulls.
                            activity.viewModel.mutableUserActions.postValue(
                                MainActivityViewModel.UserAction.TooltipHighlightHomeTab(
                                    message,
                                    TooltipData.HighlightHomeTab("FAVORITES", null, null),
                                    preferenceName
                                )
                            )
                        }
                    } else if (screenType == TooltipData.HighlightMenuPodcasts) {
                        val message = tooltipData.message
                        // Uses the same anchoring as favorites, with the podcasts tab and icon. A
                        // missing tab view ends the coroutine silently.
                        val v = activity.binding.crBottombar.findViewById<View>(
                            R.id.tab_podcasts
                        ) ?: return@launch
                        TooltipUtils.showTooltip(
                            activity,
                            message,
                            R.drawable.icon_podcasts_alternative_white,
                            v,
                            preferenceName,
                            showTooltipPodcasts(activity)
                        )
                    } else if (screenType == TooltipData.HighlightPreferences) {
                        val message = tooltipData.message
                        // The preferences tooltip anchors to the preferences tab. No remote flag
                        // is checked here or in the podcasts case.
                        val v = activity.binding.crBottombar.findViewById<View>(
                            R.id.tab_preferences
                        ) ?: return@launch
                        TooltipUtils.showTooltip(
                            activity,
                            message,
                            R.drawable.icon_settings_alternative_white,
                            v,
                            preferenceName,
                            showTooltipPreferences(activity)
                        )
                    }
                }
            }
    }
}
