/*
 * Maps a selected item to its top-level Radio or Podcast before reading or changing recents and
 * favorites, so that a podcast episode is recorded under its parent podcast. Each public method
 * runs that mapping first. When the mapping gives null, the method stops: queries return false and
 * updates do nothing. Otherwise the call goes to the user content repository. Favoriting also
 * reports to analytics when the requested flag, or the toggle result, is true.
 */
package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.dependencies.database.RecentFavoritesDatabase
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

class RecentFavoritesUseCase(
    private val userContentRepository: UserContentRepository,
    private val podcastsRepository: PodcastsRepository,
    private val analyticsManager: AnalyticsManager2,
) : RecentFavoritesDatabase {
    /**
     * Radio and Podcast are returned as they are. A PodcastEpisode becomes whatever
     * getLocalPodcast returns for its podcastId, including null. Any other subtype gives null.
     */
    private fun convertToTopLevelUserSelectable(selectable: UserSelectable): UserSelectable? {
        return when(selectable) {
            is Radio, is Podcast -> return selectable
            is PodcastEpisode -> return podcastsRepository.getLocalPodcast(selectable.podcastId)
            else -> null
        }
    }

    override fun createRecent(selectable: UserSelectable) {
        // Items that have no top-level form are not recorded at all.
        val topLevelSelectable = convertToTopLevelUserSelectable(selectable) ?: return
        userContentRepository.createRecent(topLevelSelectable)
    }

    fun isFavorite(selectable: UserSelectable): Boolean {
        val topLevelSelectable = convertToTopLevelUserSelectable(selectable) ?: return false
        return userContentRepository.isFavorite(topLevelSelectable)
    }

    fun isRecent(selectable: UserSelectable): Boolean {
        val topLevelSelectable = convertToTopLevelUserSelectable(selectable) ?: return false
        return userContentRepository.isRecent(topLevelSelectable)
    }

    fun setIsFavorite(selectable: UserSelectable, favorite: Boolean) {
        val topLevelSelectable = convertToTopLevelUserSelectable(selectable) ?: return
        userContentRepository.setIsFavorite(topLevelSelectable, favorite)
        // Only setting the flag to true sends an analytics event. Clearing a favorite reports
        // nothing.
        if (favorite) analyticsManager.addedToFavorites()
    }

    override fun toggleFavoriteSync(selectable: UserSelectable): Boolean {
        val topLevelSelectable = convertToTopLevelUserSelectable(selectable) ?: return false
        // A true result is reported to analytics and returned. An item with no top-level form
        // returns false without touching the repository.
        val toggled = userContentRepository.toggleFavorite(topLevelSelectable)
        if (toggled) {
            analyticsManager.addedToFavorites()
        }
        return toggled
    }
}
