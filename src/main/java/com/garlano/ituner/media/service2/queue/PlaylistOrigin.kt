package com.garlano.ituner.media.service2.queue

/** The car browser's list a played item was picked from. */
sealed class PlaylistOrigin {
    object None : PlaylistOrigin()
    object FavoriteStations : PlaylistOrigin()
    object RecentStations : PlaylistOrigin()
    object TopStations : PlaylistOrigin()
    /**
     * Region and podcast origins carry their id, so equal origins need the same id.
     */
    data class RegionStations(val regionId: Long) : PlaylistOrigin()
    object NearMeStations : PlaylistOrigin()
    data class Podcast(val podcastId: Long) : PlaylistOrigin()
}
