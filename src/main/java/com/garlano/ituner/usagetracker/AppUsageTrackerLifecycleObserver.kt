/*
 * Splits app use into sessions from lifecycle start and stop events, keeping all of its state in
 * the tracker module. A stop records the exit time. A later start more than two hours after that
 * exit closes the old session by writing its start and end as usage events, then resets the
 * per-session counters.
 */
package com.garlano.ituner.usagetracker

import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseCorruptException
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent
import java.util.Date

/**
 * 7200 seconds, the gap after which a return starts a new session.
 */
const val SESSION_THRESHOLD_SECONDS = 60 * 60 * 2

class AppUsageTrackerLifecycleObserver(private val trackerModule: AppUsageTrackerModule) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnteredApp() {
        val lastLeftAppAt = trackerModule.lastExitedAppTimestamp
        val currentTimeSeconds = Utils.getCurrentTimeInSeconds()
        // For example, an exit at 1000 and a return at 8300 gives 7300 > 7200, so a new session
        // begins; a stored exit time of 0, on a first run or after a reset, also passes this
        // check.
        if (currentTimeSeconds - lastLeftAppAt > SESSION_THRESHOLD_SECONDS) {
            if (trackerModule.getSessionsCount() > 0) {
                // This must run before the writes below, because it reads the ending session's
                // count and timestamps.
                saveLastSession()
            }
            trackerModule.incrementSessionsCount()
            trackerModule.sessionStartedTimestamp = currentTimeSeconds
            trackerModule.lastExitedAppTimestamp = 0
            trackerModule.sessionPlayTime = 0
            trackerModule.resetRaterSuccessfulPlayCount()
            trackerModule.resetRaterStreamError()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onExitedApp() {
        val currentTimeSeconds = Utils.getCurrentTimeInSeconds()
        trackerModule.lastExitedAppTimestamp = currentTimeSeconds
    }

    private fun saveLastSession() {
        val currentSessionNumber = trackerModule.getSessionsCount()
        val lastStartedSessionAt = trackerModule.sessionStartedTimestamp
        val lastLeftAppAt = trackerModule.lastExitedAppTimestamp
        try {
            val application = MyApplication.getInstance()
            val daoSession = application.getDaoSession()
            // The stored times are in seconds, so they are scaled to the milliseconds that Date
            // expects.
            AppUsageEvent.createSessionStartupEvent(daoSession, currentSessionNumber.toString(), Date(lastStartedSessionAt * 1000))
            AppUsageEvent.createSessionEndEvent(daoSession, currentSessionNumber.toString(), Date(lastLeftAppAt * 1000))
        } catch (e: SQLiteConstraintException) {
        } catch (e: SQLiteDatabaseCorruptException) {
        }
    }
}
