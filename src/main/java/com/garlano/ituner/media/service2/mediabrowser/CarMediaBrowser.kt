/*
 * Builds the browse tree that a car media client walks, and maps media ids back to the list a
 * played item came from. loadNode dispatches on the parent id. The root returns fixed category
 * folders, and categories return station or podcast items. Ids shaped "TYPE/number" carry a region
 * or podcast id, which is parsed from the text after the last slash. mapParentIdToPlaylist reads
 * the same id scheme, and search sends results through the same node builders. Location is fetched
 * on each call and only feeds subtitles.
 */
package com.garlano.ituner.media.service2.mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import com.garlano.ituner.media.service2.queue.PlaylistOrigin
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

class CarMediaBrowser(
    private val context: Context,
    private val repository: AppContentRepository,
    private val searchRepository: SearchRepository,
    private val getLocationAny: GetLastLocationAny,
    private val getDeviceToken: () -> String
) {
    /**
     * Browsable ids name folders; formatMediaId extends the detail ids with a numeric id after
     * MEDIA_ID_DELIMITER.
     */
    companion object {
        // Root
        const val BROWSABLE_ROOT = "__ROOT__"

        // Browsable
        const val BROWSABLE_TOP_STATIONS = "NAV_STATION_TOPS"
        const val BROWSABLE_STATION_REGION_LIST = "NAV_STATION_REGION_LIST"
        const val BROWSABLE_STATION_REGION_DETAIL = "NAV_STATION_REGION_DETAIL"
        const val BROWSABLE_FAVORITES = "NAV_FAVORITES"
        const val BROWSABLE_RECENTS = "NAV_RECENTS"
        const val BROWSABLE_NEAR_ME = "NAV_NEAR_ME"
        const val BROWSABLE_PODCASTS = "NAV_PODCASTS"
        const val BROWSABLE_PODCAST_EPISODES = "NAV_PODCAST_EPISODES"

        // Playable
        const val PLAYABLE_RADIO = "RADIO"
        const val PLAYABLE_PODCAST_EPISODE = "PODCAST_EPISODE"

        const val NODE_EMPTY = "__EMPTY__"

        private const val MEDIA_ID_DELIMITER = '/'
    }


    /**
     * Browsable items are folders; the client later calls loadNode with their id as the parent.
     */
    private fun buildBrowsableNode(
        id: String,
        coverURL: Uri?,
        title: CharSequence?,
        subTitle: CharSequence? = null
    ) = MediaBrowserCompat.MediaItem(
        MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subTitle)
            .setIconUri(coverURL)
            .build(),
        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE
    )

    private fun buildPlayableNode(
        playable: Playable,
        location: UserLocation?
    ) = buildPlayableNode(
        playable.getMediaID(),
        playable.getTitle(),
        playable.getSubTitle(location),
        Uri.parse(playable.getImageURL())
    )

    /**
     * Playable items are leaves whose id is the item's own media id, not one of the browsable ids.
     */
    private fun buildPlayableNode(
        id: String,
        title: CharSequence?,
        subTitle: CharSequence?,
        posterURL: Uri?
    ) = MediaBrowserCompat.MediaItem(
        MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subTitle)
            .setIconUri(posterURL)
            .build(),
        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE
    )

    /**
     * A podcast shows as a folder with an id such as "NAV_PODCAST_EPISODES/42", which loadNode
     * opens as that podcast's episode list.
     */
    private fun buildPodcastNode(
        podcast: Podcast,
        location: UserLocation?
    ) = buildBrowsableNode(
        formatMediaId(BROWSABLE_PODCAST_EPISODES, podcast.id),
        Uri.parse(podcast.artworkUrl),
        podcast.title,
        podcast.getSubTitle(location)
    )

    /**
     * A region folder with an id such as "NAV_STATION_REGION_DETAIL/7", no icon, and the localized
     * station count as subtitle.
     */
    private fun buildRegionNode(region: RegionData) = buildBrowsableNode(
        formatMediaId(BROWSABLE_STATION_REGION_DETAIL, region.id),
        null,
        region.name,
        context.getString(R.string.TRANS_COUNT_LABEL_STATIONS, region.stationsCount.toString())
    )

    /**
     * Root order is top stations, then regions (only when the repository has stations by region),
     * favorites, recents, near me and podcasts.
     */
    private fun buildRootBrowsable(): List<MediaBrowserCompat.MediaItem> {
        val nodes = mutableListOf<MediaBrowserCompat.MediaItem>()

        val topStationsNode = buildBrowsableNode(
            BROWSABLE_TOP_STATIONS,
            null,
            context.getString(R.string.TRANS_HOME_HEADER_TOP)
        )

        val favoritesNode = buildBrowsableNode(
            BROWSABLE_FAVORITES,
            null,
            context.getString(R.string.TRANS_HOME_HEADER_FAVORITES)
        )

        val recentsNode = buildBrowsableNode(
            BROWSABLE_RECENTS,
            null,
            context.getString(R.string.TRANS_HOME_HEADER_RECENTS)
        )

        val nearMeNode = buildBrowsableNode(
            BROWSABLE_NEAR_ME,
            null,
            context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME)
        )

        val podcastNode = buildBrowsableNode(
            BROWSABLE_PODCASTS,
            null,
            context.getString(R.string.TRANS_DRAWER_ROW_PODCASTS)
        )

        // Regions
        val regionsNode = if (repository.hasStationsByRegions()) {
            buildBrowsableNode(
                BROWSABLE_STATION_REGION_LIST,
                null,
                context.getString(R.string.TRANS_DRAWER_ROW_LOCAL_REGIONS)
            )
        } else null

        nodes += topStationsNode
        regionsNode?.let {
            nodes += it
        }
        nodes += favoritesNode
        nodes += recentsNode
        nodes += nearMeNode
        nodes += podcastNode

        return nodes
    }

    /**
     * Null or unrecognized ids give None. Compound ids match by prefix, and their trailing number
     * is parsed with toLong, so "NAV_PODCAST_EPISODES/42" becomes Podcast(42). A non-numeric tail
     * throws NumberFormatException.
     */
    fun mapParentIdToPlaylist(mediaId: String?): PlaylistOrigin {
        return when {
            mediaId == null -> PlaylistOrigin.None
            mediaId == BROWSABLE_FAVORITES -> PlaylistOrigin.FavoriteStations
            mediaId == BROWSABLE_RECENTS -> PlaylistOrigin.RecentStations
            mediaId == BROWSABLE_TOP_STATIONS -> PlaylistOrigin.TopStations
            mediaId.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> PlaylistOrigin.RegionStations(
                mediaId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
            )
            mediaId == BROWSABLE_NEAR_ME -> PlaylistOrigin.NearMeStations
            mediaId.startsWith(BROWSABLE_PODCAST_EPISODES) -> PlaylistOrigin.Podcast(
                mediaId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
            )
            else -> PlaylistOrigin.None
        }
    }

    /**
     * For example, a type of BROWSABLE_STATION_REGION_DETAIL with id 7 gives
     * "NAV_STATION_REGION_DETAIL/7".
     */
    private fun formatMediaId(type: String, realId: Long) = "$type$MEDIA_ID_DELIMITER$realId"

    /**
     * Returns the children of a parent id, or null for an id it does not recognize. Favorites and
     * recents can hold both stations and podcasts, so they go through mapUserSelectable. The
     * top-station and region-station lists are capped at 200 entries.
     */
    fun loadNode(parentId: String): List<MediaBrowserCompat.MediaItem>? {
        val location = getLocationAny()

        return when {
            parentId == BROWSABLE_ROOT -> buildRootBrowsable()
            parentId == BROWSABLE_FAVORITES -> repository.getFavorites().map {
                mapUserSelectable(it.selectable, location)
            }
            parentId == BROWSABLE_RECENTS -> repository.getRecents().map {
                mapUserSelectable(it.selectable, location)
            }
            parentId == BROWSABLE_TOP_STATIONS -> repository.getTopStations(200).map {
                buildPlayableNode(it, location)
            }
            parentId == BROWSABLE_STATION_REGION_LIST -> {
                repository.getStationRegions().map { buildRegionNode(it) }
            }
            // The region id is the text after the last '/'; a non-numeric tail throws rather than
            // returning null.
            parentId.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> {
                repository.getStationsFromRegion(
                    parentId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong(),
                    200
                ).map { buildPlayableNode(it, location) }
            }
            parentId == BROWSABLE_NEAR_ME -> {
                repository.getNearMeStations().map { buildPlayableNode(it, location) }
            }
            parentId == BROWSABLE_PODCASTS -> {
                repository.getPodcasts().map { buildPodcastNode(it, location) }
            }
            parentId.startsWith(BROWSABLE_PODCAST_EPISODES) -> {
                repository.getPodcastEpisodes(
                    parentId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
                ).map {
                    buildPlayableNode(it, location)
                }
            }
            else -> null
        }
    }


    /**
     * Podcasts become browsable folders; any other selectable is cast to Playable, which throws
     * ClassCastException if it is neither.
     */
    private fun mapUserSelectable(
        selectable: UserSelectable,
        location: UserLocation?,
    ): MediaBrowserCompat.MediaItem {
        return when (selectable) {
            is Podcast -> buildPodcastNode(selectable, location)
            else -> buildPlayableNode(selectable as Playable, location)
        }
    }

    /**
     * Only a failure inside searchSingle is caught, and it yields null. An error while mapping
     * results still propagates. Results are mapped like favorites, so podcasts appear as folders.
     */
    fun search(query: String): List<MediaBrowserCompat.MediaItem>? {
        val location = getLocationAny()
        return runCatching {
            searchRepository.searchSingle(query, "")
        }.getOrNull()?.let {
            it.map { sel -> mapUserSelectable(sel, location) }
        }
    }
}
