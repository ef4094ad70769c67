/*
 * Tracks the playback lifecycle of one playable and its current stream wrapper, and turns
 * successes and failures into records written through the DAO session, Crashlytics logs and
 * analytics events. reportPlayableBegin must come first: it stores the playable and open source
 * and clears the wrapper, then reportWrapperBegin sets the active wrapper and the later calls set
 * flags on it. The error and success methods return early when no playable, or for most of them no
 * wrapper, is stored. Error records go to the database only while the network is available: radios
 * are recorded per wrapper and podcast episodes per playable.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import android.content.Context
import android.util.Log
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import com.crashlytics.android.Crashlytics

class StreamQualityReporterImpl(
    val context: Context,
    val analyticsManager: AnalyticsManager2
) : StreamQualityReporter {

    /**
     * Null until reportPlayableBegin runs, and while it is null every error and success report
     * does nothing.
     */
    var playable: Playable? = null
    /**
     * Cleared on each new playable so that a stream from the previous playable is never reported
     * against the new one.
     */
    var wrapper: StreamWrapper? = null

    /**
     * Passed to the wrapper's success and error records, with an empty string used when it is
     * null.
     */
    private var statisticsOpenSource: String? = null

    override fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?) {
        Log.d(TAG, "playable begin - playable=$playable")
        this.playable = playable
        this.statisticsOpenSource = statisticsOpenSource
        this.wrapper = null

        playable.setStartDateToNow()
    }

    override fun reportWrapperBegin(wrapper: StreamWrapper) {
        Log.d(TAG, "wrapper begin - playable=$playable  wrapper=$wrapper")
        this.wrapper = wrapper
        wrapper.setStartDateToNow()
    }

    override fun reportWrapperHasMetadata() {
        Log.d(TAG, "wrapper has metadata - playable=$playable  wrapper=$wrapper")
        wrapper?.setHasMetadata(true)
    }

    override fun reportWrapperPrepared() {
        Log.d(TAG, "wrapper prepared - playable=$playable  wrapper=$wrapper")
        // Only a begun wrapper is marked, and the didPlay flag set here is what
        // reportPlayableEndWithSuccess needs before it counts a radio success.
        wrapper?.apply {
            setDidPlay(true)
            setPlayDateToNow()
            setPlayDateToNow()
        }
    }

    override fun reportPlayableParseError() {
        Log.d(TAG, "playable parse error - playable=$playable")
        // With no wrapper passed on, a radio gets no database error record from reportError, only
        // the Crashlytics check and the "ALL_STREAMS_FAILED" analytics event.
        val playable: Playable = this.playable ?: return

        val error = "The radio could not play"
        reportError(playable, null, error, true, true)
        reportErrorToAnalytics(playable, "ALL_STREAMS_FAILED")
    }

    override fun reportWrapperError() {
        Log.d(TAG, "wrapper error - playable=$playable  wrapper=$wrapper")
        val playable: Playable = this.playable ?: return
        val wrapper: StreamWrapper = this.wrapper ?: return

        val error = "The stream could not play"
        // Not sent to Crashlytics or analytics, and a radio's record is written only if the
        // wrapper reports didFail.
        reportError(playable, wrapper, error, true, false)
    }

    override fun reportPlayerError(playerTag: String, type: Int, code: Int) {
        Log.d(TAG, "player error - playable=$playable  wrapper=$wrapper")
        val playable: Playable = this.playable ?: return
        val wrapper: StreamWrapper = this.wrapper ?: return

        // The same text goes to analytics, e.g. tag "exo", type 1, code 2 gives "Player error
        // (tag=exo  type=1  code=2)".
        val error = "Player error (tag=$playerTag  type=$type  code=$code)"
        reportError(playable, wrapper, error, true, true)
        reportErrorToAnalytics(playable, error)
    }

    override fun reportPlayableEndWithSuccess() {
        Log.d(TAG, "playable end - playable=$playable  wrapper=$wrapper")
        val playable: Playable? = this.playable
        val wrapper: StreamWrapper? = this.wrapper
        if (playable == null || wrapper == null) return

        val daoSession = MyApplication.getInstance().daoSession
        // A radio needs a wrapper that reached prepared; a podcast episode ignores the wrapper but
        // still needs one because of the early return.
        if (playable is Radio && wrapper.didPlay()) {
            wrapper.reportSuccess(daoSession, statisticsOpenSource ?: "")
            analyticsManager.radioPlaySuccess()
        } else if (playable is PodcastEpisode) {
            // IGNORE_TIME_PLAYED goes in as the second argument of the episode's success record.
            playable.reportSuccess(daoSession, IGNORE_TIME_PLAYED)
        }
    }

    private fun reportError(playable: Playable, wrapper: StreamWrapper?,
                            error: String, hasErrorCode: Boolean,
                            showForSamsung: Boolean) {

        /* Log the error to Crashlytics on affected Samsung devices */
        if (showForSamsung && Utils.isAffectedSamsungDevice()) {
            // This Crashlytics logging runs whether or not the network is available.
            Crashlytics.log(Log.ERROR, TAG, error)
            Crashlytics.logException(Exception(error))
        }

        val app = MyApplication.getInstance()
        if (app.isNetworkAvailable) {

            val daoSession = app.daoSession

            if (playable is Radio) {
                // A radio error is stored only with a wrapper that has failed and hasErrorCode
                // set; otherwise nothing is written.
                if (wrapper != null && wrapper.didFail() && hasErrorCode) {
                    val title: String = playable.getTitle(context).toString()
                    val openSource: String = statisticsOpenSource ?: ""
                    wrapper.reportError(daoSession, error, title, openSource)
                }
            } else if (playable is PodcastEpisode) {
                playable.reportError(daoSession)
            }

        }
    }

    /**
     * Only radios produce this event, and only while the network is available.
     */
    private fun reportErrorToAnalytics(playable: Playable, error: String) {
        if (playable is Radio) {
            val app = MyApplication.getInstance()
            if (app.isNetworkAvailable) {
                analyticsManager.radioPlayError(error)
            }
        }
    }

    companion object {
        const val IGNORE_TIME_PLAYED: Long = 99
    }
}
