/*
 * Adds up listening time in whole seconds. startTracking stamps the start, and stopAndSync stamps
 * the stop and adds the difference to both total and session play time in AppUsageTrackerModule
 * before clearing the stamps. A stop with no start, or an interval that isn't positive, adds
 * nothing. After each addition an analytics event fires if the total crosses a threshold.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.utils.Utils

class UpdatePlayTimeUseCaseImpl(
    private val appUsageTrackerModule: AppUsageTrackerModule,
    private val analyticsManager: AnalyticsManager2
) : UpdatePlayTimeUseCase {

    private var startedTimestamp: Long = 0
    private var stoppedTimestamp: Long = 0

    override fun startTracking() {
        this.startedTimestamp = Utils.getCurrentTimeInSeconds()
    }

    override fun stopAndSync() {
        this.stoppedTimestamp = Utils.getCurrentTimeInSeconds()
        sync()
    }

    override fun reset() {
        this.startedTimestamp = 0
        this.stoppedTimestamp = 0
    }

    private fun sync() {
        // Zero means the stamp is unset, so a stop with no start adds nothing.
        if (startedTimestamp == 0L || stoppedTimestamp == 0L) return
        // Skips an interval of zero seconds or one where the clock went backwards.
        if (startedTimestamp >= stoppedTimestamp) return

        val timePlayedInSeconds: Long = stoppedTimestamp - startedTimestamp

        val oldValue: Long = appUsageTrackerModule.totalPlayTime
        val newValue: Long = oldValue + timePlayedInSeconds

        appUsageTrackerModule.totalPlayTime = newValue
        appUsageTrackerModule.sessionPlayTime = appUsageTrackerModule.sessionPlayTime + timePlayedInSeconds
        // Cleared before the goal check so that a second stopAndSync cannot add the same interval
        // again.
        reset()

        verifyAnalyticsGoals(oldValue, newValue)
    }

    private fun verifyAnalyticsGoals(oldValue: Long, newValue: Long) {

        // Because of the else-if, one interval that crosses both thresholds fires only the
        // five-hour event: old 0 and new 36000 gives only listenedOver5Hours.
        if (oldValue < FIVE_HOURS_IN_SECONDS && newValue >= FIVE_HOURS_IN_SECONDS) {
            analyticsManager.listenedOver5Hours()

        } else if (oldValue < TEN_HOURS_IN_SECONDS && newValue >= TEN_HOURS_IN_SECONDS) {
            analyticsManager.listenedOver10Hours()

        }

    }

    companion object {
        /**
         * 18000 and 36000 seconds.
         */
        const val FIVE_HOURS_IN_SECONDS = 5 * 60 * 60
        const val TEN_HOURS_IN_SECONDS = 10 * 60 * 60
    }
}
