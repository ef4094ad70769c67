package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The server's top stations (its popular home tab); the database's top stations while the server
 * has sent none.
 */
class GetRemoteTopStationsUseCase(
    private val userContentRepository: UserContentRepository,
    private val contentRepository: CountryContentRepository,
) {
    /**
     * The fallback runs only on an empty list, and both sides get the same maxItems cap.
     */
    operator fun invoke(maxItems: Int): List<Radio> =
        userContentRepository.getRemotePopularRadios(maxItems).ifEmpty { contentRepository.getTopStations(maxItems) }
}
