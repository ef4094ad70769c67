package com.garlano.ituner.usagetracker

import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object AppUsageTrackerSessionUtils {
    internal suspend fun saveLastSession(sessionsCount: Int, startTimestamp: Long, endTimestamp: Long): Unit = coroutineScope {
        // The new session id is one past the last logged id; the row starts unpushed so it is
        // picked up for upload later.
        AppSession(LogsManager.lastSessionId + 1).apply {
            this.numeroSesion = sessionsCount
            this.inicioSession = startTimestamp
            this.finSession = endTimestamp
            this.pushed = false
            MyApplication.getInstance().daoSession.appSessionDao?.insert(this)
        }
    }

    fun AppUsageTrackerModule.onSessionStarted() {
        val lastTimeAppStoppedWasUsed = lastExitedAppTimestamp
        val timestamp = Utils.getCurrentTimeInSeconds()
        val differenceLastSessionSeconds = timestamp - lastTimeAppStoppedWasUsed
        // A session is counted only after more than two hours away.
        if (differenceLastSessionSeconds > SESSION_THRESHOLD_SECONDS) {
            GlobalScope.launch(Dispatchers.IO) {
                increaseSessions()
                LogsManager.getInstance().logAppOpened(false)
            }
        }
    }

    fun AppUsageTrackerModule.onSessionStopped() {
        val timestamp = Utils.getCurrentTimeInSeconds()
        GlobalScope.launch(Dispatchers.IO) {
            // The session is saved before the exit timestamp is overwritten, so the previous
            // exit time is kept as its start and the current time as its end.
            saveLastSession(sessionsCount, lastExitedAppTimestamp, timestamp)
            setLastExitedAppTimestamp(timestamp)
            LogsManager.getInstance().logAppClosed()
        }
    }
}
