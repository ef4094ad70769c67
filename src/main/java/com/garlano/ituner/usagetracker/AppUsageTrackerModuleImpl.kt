/*
 * Backs the tracker module with persisted preference values, each member reading or writing one
 * key through the Preferences helper. Counters are updated by reading the stored value and writing
 * it back plus one. Every getter falls back to 0 or false when its key is unset, and the session
 * observer relies on this for its first-run case.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio

class AppUsageTrackerModuleImpl : AppUsageTrackerModule {

    override fun incrementSessionsCount() {
        // With 3 stored, this writes 4; with nothing stored, the default 0 gives 1.
        Preferences.setIntSetting(R.string.pref_key_other_sessions_count, getSessionsCount() + 1)
    }

    override fun wasRaterUsedBefore(): Boolean {
        // Shares its key with raterUsed, which is the only member here that sets it to true.
        return Preferences.getBooleanSetting(R.string.pref_key_other_rater_dismissed, false)
    }

    override fun hasRaterReceivedStreamError(): Boolean {
        return Preferences.getBooleanSetting(R.string.pref_key_other_rater_errors, false)
    }

    override fun raterUsed() {
        Preferences.setBooleanSetting(R.string.pref_key_other_rater_dismissed, true)
    }

    override fun raterDisplayed(sessionsCount: Int) {
        // Keeps the session number at which the rater was last shown, read back by
        // getRaterLastDisplayedSession.
        Preferences.setIntSetting(R.string.pref_key_other_rater_last_session, sessionsCount)
    }

    override fun raterReceivedStreamError() {
        Preferences.setBooleanSetting(R.string.pref_key_other_rater_errors, true)
    }

    override fun resetRaterStreamError() {
        Preferences.setBooleanSetting(R.string.pref_key_other_rater_errors, false)
    }

    override fun incrementRaterSuccessfulPlayCount() {
        Preferences.setIntSetting(R.string.pref_key_other_rater_successfull_plays, getRaterSuccessfulPlayCount() + 1)
    }

    override fun resetRaterSuccessfulPlayCount() {
        Preferences.setIntSetting(R.string.pref_key_other_rater_successfull_plays, 0)
    }

    override fun setLastHeardStation(playable: Playable) {
        // Only Radio playables are remembered, by objectId; any other type leaves the stored id
        // unchanged.
        if (playable is Radio) {
            Preferences.setLongSetting(R.string.pref_key_other_previous_radio_id, playable.objectId)
        }
    }

    override fun getSessionsCount(): Int {
        return Preferences.getIntSetting(R.string.pref_key_other_sessions_count, 0)
    }

    override fun hasExecutedFirstClick(): Boolean {
        // Nothing here sets this back to false once disableFirstClick has run.
        return Preferences.getBooleanSetting(R.string.pref_key_other_first_click_executed, false)
    }

    override fun disableFirstClick() {
        Preferences.setBooleanSetting(R.string.pref_key_other_first_click_executed, true)
    }

    override fun getRaterSuccessfulPlayCount(): Int {
        return Preferences.getIntSetting(R.string.pref_key_other_rater_successfull_plays, 0)
    }

    override fun getRaterLastDisplayedSession(): Int {
        return Preferences.getIntSetting(R.string.pref_key_other_rater_last_session, 0)
    }

    override var sessionStartedTimestamp: Long
        get() = Preferences.getLongSetting(R.string.pref_key_other_started_last_session_at, 0)
        set(timestamp) {
            Preferences.setLongSetting(R.string.pref_key_other_started_last_session_at, timestamp)
        }

    /**
     * A default of 0 makes the observer treat the first start as a new session.
     */
    override var lastExitedAppTimestamp: Long
        get() = Preferences.getLongSetting(R.string.pref_key_other_last_left_app_at, 0)
        set(timestamp) {
            Preferences.setLongSetting(R.string.pref_key_other_last_left_app_at, timestamp)
        }

    /**
     * The observer resets this to 0 at each new session, while totalPlayTime is never reset here.
     */
    override var sessionPlayTime: Long
        get() = Preferences.getLongSetting(R.string.pref_key_other_session_played_time, 0)
        set(playTimeInSeconds) {
            Preferences.setLongSetting(R.string.pref_key_other_session_played_time, playTimeInSeconds)
        }

    override var totalPlayTime: Long
        get() = Preferences.getLongSetting(R.string.pref_key_other_played_time, 0)
        set(playTimeInSeconds) {
            Preferences.setLongSetting(R.string.pref_key_other_played_time, playTimeInSeconds)
        }
}
