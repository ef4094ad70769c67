/*
 * Toggles the detail fragment's podcast as a favorite when the menu item is tapped, syncing under
 * the app codename and updating the icon to match.
 */
package com.tordato.countryradios.screens.podcasts

import android.view.MenuItem

import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

class PodcastDetailFavoriteMenuListener(
    private val fragment: PodcastDetailFragment
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        val added = UserSelectedEntity.toggleAsFavoriteAndSync(
            fragment.context,
            fragment.daoSession,
            AppSettingsManager.getInstance().appCodename,
            fragment.podcast
        )
        fragment.refreshFavoriteIcon(added)
        // Only additions are logged; removing a favorite records no analytics event.
        if (added) fragment.analyticsManager.addedToFavorites()
        // Returning true marks the click as handled.
        return true
    }
}
