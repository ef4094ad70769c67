/*
 * Declares the usage and rating-prompt state that the session observer and other callers read and
 * update: session counts and timestamps, play-time totals, rater flags and counters, and the last
 * heard station.
 */
package com.garlano.ituner.usagetracker

import com.garlano.mytuner.dataprovider.db.objects.Playable

interface AppUsageTrackerModule {
    fun incrementSessionsCount()

    fun wasRaterUsedBefore(): Boolean

    fun hasRaterReceivedStreamError(): Boolean

    fun raterUsed()

    fun raterDisplayed(sessionsCount: Int)

    fun raterReceivedStreamError()

    fun resetRaterStreamError()

    fun incrementRaterSuccessfulPlayCount()

    fun resetRaterSuccessfulPlayCount()

    fun setLastHeardStation(playable: Playable)

    fun getSessionsCount(): Int

    /** Whether the first session's first list tap has been reported. */
    fun hasExecutedFirstClick(): Boolean

    fun disableFirstClick()

    fun getRaterSuccessfulPlayCount(): Int

    fun getRaterLastDisplayedSession(): Int

    /**
     * Timestamps hold seconds, as the lifecycle observer writes them.
     */
    var sessionStartedTimestamp: Long

    var lastExitedAppTimestamp: Long

    var sessionPlayTime: Long

    var totalPlayTime: Long
}
