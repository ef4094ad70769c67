/*
 * Reads stations, regions and podcasts from the application's database session, scoped by the
 * stored default country and, for nearby or state-based results, by the last known location. Every
 * method fetches the session afresh, and the country code is re-read from preferences on each
 * access, so a country change takes effect on the next call without rebuilding the repository.
 * Several methods turn a missing country, location or query result into an empty list rather than
 * null.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.RadioList

class CountryContentRepository(
    private val getLocation: GetLastLocationAny
) {
    /**
     * This is a getter, not a stored value, so each read goes back to preferences.
     */
    private val currentCountryCode get() = Preferences.getDefaultCountryCode(false)

    fun getNearMeStations(maxCount: Int): List<Radio> {
        val lastLocation = getLocation() ?: return emptyList()
        // A negative count means the caller set no limit and is replaced by a cap of 1000; zero
        // passes through unchanged.
        val truncMaxCount = if (maxCount < 0) 1000 else maxCount

        return Radio.getClosest(
            MyApplication.getInstance().daoSession,
            lastLocation,
            truncMaxCount
        ) ?: emptyList()
    }

    fun getPodcastEpisodes(podcastId: Long): List<PodcastEpisode> =
        PodcastsRepository.getInstance().getEpisodesForPodcast(podcastId, true) ?: emptyList()

    fun getPodcasts(): List<Podcast> {
        val currentCountry = Country.getByCountryCode(
            MyApplication.getInstance().daoSession,
            currentCountryCode
        )
        // If no country matches the stored code, currentCountry is null and the result is
        // empty.
        if (currentCountry == null) return emptyList()
        return PodcastsRepository.getInstance().getPodcasts(currentCountry.code) ?: emptyList()
    }

    fun getStationRegions(): List<RegionData> {
        val daoSession = MyApplication.getInstance().daoSession
        val radioLists = RadioList.getAllWithRadios(daoSession)
        // Runs one count query per region, so a list of 20 regions costs 21 queries in all.
        return radioLists.map { rl ->
            RegionData(
                rl.id,
                rl.name,
                Radio.countForRadioList(daoSession, rl.id),
            )
        }
    }

    fun getStationsFromRegion(id: Long, count: Int): List<Radio> {
        // A negative count asks for all rows (-1); otherwise the result is capped at 1000
        return Radio.getAllForRadioList(
            MyApplication.getInstance().daoSession,
            id,
            if (count < 0) -1 else 1000
        )
    }

    fun getStationsWithIds(radioIds: List<Long>): HashMap<Long, Radio> {
        return Radio.getAllForIds(
            MyApplication.getInstance().daoSession,
            radioIds,
        )
    }

    fun getStationsWithIdsSorted(radioIds: List<Long>): List<Radio> {
        return Radio.getAllForIdsSorted(
            MyApplication.getInstance().daoSession,
            radioIds,
        )
    }

    /**
     * Chooses the source by how the stored country resolves: no match gives the global top, a
     * country flagged useStates gives the top of the state nearest the last location, and any
     * other country gives its own top. In all three branches a negative count becomes 1000, so -5
     * asks for 1000 and 30 asks for 30.
     */
    fun getTopStations(minRadiosRecosTop: Int): List<Radio> {
        val currentCountry = Country.getByCountryCode(
            MyApplication.getInstance().daoSession,
            currentCountryCode
        )

        return if (currentCountry == null) {
            Radio.getTop(
                MyApplication.getInstance().daoSession,
                if (minRadiosRecosTop < 0) 1000 else minRadiosRecosTop
            )
        } else if (currentCountry.useStates) {

            // The location may be null here and is passed on as is.
            Radio.getTopForNearestState(
                MyApplication.getInstance().daoSession,
                currentCountry.id,
                getLocation(),
                if (minRadiosRecosTop < 0) 1000 else minRadiosRecosTop
            )
        } else {
            Radio.getTopForCountry(
                MyApplication.getInstance().daoSession,
                currentCountry.id,
                if (minRadiosRecosTop < 0) 1000 else minRadiosRecosTop
            )
        }
    }

    fun hasStationsByRegions(): Boolean {
        val daoSession = MyApplication.getInstance().daoSession
        return RadioList.hasStates(daoSession)
    }

    /**
     * Scopes the search to the default country from preferences, read at call time.
     */
    fun searchLocalStation(query: String?): Radio? {
        return Radio.searchRadio(
            MyApplication.getInstance().daoSession,
            query,
            Preferences.getDefaultCountry()
        )
    }
}
