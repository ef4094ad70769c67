/*
 * Gives callers one entry point for station, podcast and user data by forwarding each call
 * unchanged to one of two repositories. Country and catalogue reads go to
 * CountryContentRepository, and favorites and recents go to UserContentRepository. It holds no
 * state of its own, so results and their null or empty cases are whatever the delegate returns.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.repositories.model.RegionData
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity

class AppContentRepository(
    private val content: CountryContentRepository,
    private val userContent: UserContentRepository
) {

    fun getFavorites(): List<UserSelectedEntity> = userContent.getFavorites()

    fun getFirstRecent(): UserSelectedEntity? = userContent.getFirstRecent()

    fun getFirstRecentRadio(): UserSelectedEntity? = userContent.getFirstRecentRadio()

    /**
     * Always asks for at most 60 nearby stations, so the caller cannot choose the count; an
     * unknown location still yields an empty list.
     */
    fun getNearMeStations(): List<Radio> = content.getNearMeStations(60)

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> = content.getPodcastEpisodes(podcastId)

    fun getPodcasts(): List<Podcast> = content.getPodcasts()

    fun getRecents() = userContent.getRecents()

    fun getStationRegions(): List<RegionData> = content.getStationRegions()

    fun getStationsFromRegion(id: Long, count: Int): List<Radio> = content.getStationsFromRegion(id, count)

    fun getStationsWithIds(radioIds: List<Long>): HashMap<Long, Radio> = content.getStationsWithIds(radioIds)

    fun getStationsWithIdsSorted(radioIds: List<Long>): List<Radio> = content.getStationsWithIdsSorted(radioIds)

    fun getTopStations(minRadiosRecosTop: Int): List<Radio> = content.getTopStations(minRadiosRecosTop)

    fun hasStationsByRegions(): Boolean = content.hasStationsByRegions()

    fun searchLocalStation(requestQuery: String?): Radio? = content.searchLocalStation(requestQuery)

}
