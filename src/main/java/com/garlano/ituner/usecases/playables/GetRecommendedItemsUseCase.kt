/*
 * Builds a recommended list from the home tab that matches discoverTabPredicate. It takes up to
 * maxItems entries and loads all their radio stations in one batch lookup. Each entry, in tab
 * order, then becomes a station or a Podcast. It returns null when no tab matches and an empty
 * list when the tab has no items. Cancellation is checked between the steps.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class GetRecommendedItemsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {
    suspend operator fun invoke(maxItems: Int): List<UserSelectable>? = coroutineScope {
        val tab = homeTabsRepository.getTabWithPredicate(HomeTabInfo::discoverTabPredicate)
        // If the call was cancelled during the tab lookup, this throws CancellationException
        // instead of continuing.
        ensureActive()
        when {
            tab == null -> null
            else -> getItems(tab, maxItems)
        }
    }

    private suspend fun getItems(
        info: HomeTabInfo,
        maxItems: Int,
    ): List<UserSelectable> = coroutineScope {
        // A maxItems of 0 gives an empty list. take throws for a negative value.
        val items: List<HomeTabPlayableInfo> = info.items.take(maxItems)
        when {
            items.isEmpty() -> emptyList()
            else -> {
                val radioIds = items.filterIsInstance<HomeTabPlayableInfo.RadioData>()
                    .map { it.radioId }

                ensureActive()
                // The returned map is keyed by radio id, and the loop below reads it.
                val radiosMap = contentRepository.getStationsWithIds(radioIds)

                val result = mutableListOf<UserSelectable>()
                // The loop keeps the order of the tab items. A radio missing from the map is
                // skipped, so the result can be shorter than maxItems.
                for (item in items) {
                    when (item) {
                        is HomeTabPlayableInfo.RadioData ->
                            radiosMap[item.radioId]?.let { result.add(it) }

                        is HomeTabPlayableInfo.PodcastData ->
                            result.add(
                                Podcast(
                                    item.podcast.id,
                                    item.podcast.name,
                                    null,
                                    item.podcast.artistName,
                                    item.podcast.artworkUrl
                                )
                            )
                    }
                    // Check for cancellation every 50 collected items
                    if (result.size % 50 == 0) {
                        // A size of 0 also passes the test, so each radio skipped before the first
                        // match triggers a check.
                        coroutineContext.ensureActive()
                    }
                }
                // A last check before returning, so a cancelled call never returns a partial list.
                coroutineContext.ensureActive()
                result
            }
        }
    }

    companion object {
        /**
         * The default cap for maxItems.
         */
        const val DEFAULT_MAX_ITEMS = 25
    }
}
