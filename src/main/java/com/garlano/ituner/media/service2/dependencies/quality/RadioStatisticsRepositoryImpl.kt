/*
 * Keeps the current playable, its current stream wrapper and the open source string, and turns
 * playback lifecycle calls into success or error events written through the app's DAO session.
 * reportPlayableBegin comes first and clears the wrapper, and reportWrapperBegin then sets the
 * stream. The prepared, metadata, error and end calls act on whatever playable and wrapper are
 * current, and return quietly when one they need is missing. Radios report per stream wrapper,
 * while podcast episodes report on the episode itself.
 */
package com.garlano.ituner.media.service2.dependencies.quality

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import timber.log.Timber

/**
 * Records playback statistics events for the current playable and stream
 */
class RadioStatisticsRepositoryImpl : RadioStatisticsRepository {
    /**
     * Set only by reportPlayableBegin and never cleared, so calls made after the end still see the
     * last playable.
     */
    private var playable: Playable? = null
    private var wrapper: StreamWrapper? = null
    private var statisticsOpenSource: String? = null

    private fun reportError(playable: Playable, wrapper: StreamWrapper?, message: String) {
        // While offline no error event is recorded at all.
        if (!MyApplication.instance.isNetworkAvailable) return
        val daoSession: DaoSession = MyApplication.instance.daoSession
        if (playable is Radio) {
            // A radio error is recorded only once the wrapper reports failure; parse errors pass a
            // null wrapper, so they record nothing for radios.
            if (wrapper != null && wrapper.didFail()) {
                AppPlaybackEvent.reportStreamError(
                    wrapper, daoSession,
                    message,
                    playable.getTitle(),
                    statisticsOpenSource ?: "",
                )
            }
        } else if (playable is PodcastEpisode) {
            AppPodcastEvent.reportPodcastError(playable, daoSession)
        }
    }

    override fun reportPlayableBegin(playable: Playable, statisticsOpenSource: String?) {
        Timber.d("playable begin - playable=$playable")
        this.playable = playable
        this.statisticsOpenSource = statisticsOpenSource
        // Drops the previous playable's stream so its state cannot be reported against the new
        // one.
        wrapper = null
        playable.setStartDateToNow()
    }

    override fun reportPlayableEndWithSuccess() {
        Timber.d("playable end - playable=" + this.playable + "  wrapper=" + wrapper)
        val playableNull = playable
            ?: return
        // A podcast with no wrapper begun also reports nothing here.
        val wrapperNull = wrapper
            ?: // Nothing to report
            return
        val daoSession = MyApplication.instance.daoSession
        if (playableNull is Radio) {
            // Report radio playing successfully
            if (wrapperNull.didPlay()) {
                AppPlaybackEvent.reportStreamSuccess(
                    wrapperNull, daoSession,
                    statisticsOpenSource ?: ""
                )
            }
        } else if (playableNull is PodcastEpisode) {
            // Report podcast episode playing successfully
            val time = System.currentTimeMillis()
            // Milliseconds since the episode's start date, set in reportPlayableBegin; for
            // example, a start at 10:00:00 and an end at 10:05:00 give 300000.
            val playedTime = time - playableNull.getStartDate().time
            // TODO: review playable instanceof
            AppPodcastEvent.reportPodcastSuccess(playableNull, daoSession, playedTime)
        }
    }

    override fun reportPlayableParseError() {
        Timber.d("playable parse error - playable=$playable")
        val playableNull = playable ?: return
        reportError(playableNull, null, "The radio could not play")
    }

    override fun reportPlayerError(tag: String?, type: Int, code: Int) {
        Timber.d("player error - playable=" + playable + "  wrapper=" + wrapper)
        val playableNull = playable ?: return
        val wrapperNull = wrapper ?: return
        reportError(
            playableNull,
            wrapperNull,
            "Player error (tag=" + tag + "  type=" + type + "  code=" + code + ")"
        )
    }

    override fun reportWrapperBegin(wrapper: StreamWrapper?) {
        Timber.d("wrapper begin - playable=" + this.playable + "  wrapper=" + wrapper)
        this.wrapper = wrapper
        // Stamps the stream's own start time; the wrapper must be non-null here.
        wrapper!!.setStartDateToNow()
    }

    override fun reportWrapperError() {
        Timber.d("wrapper error - playable=" + playable + "  wrapper=" + wrapper)
        val playableNull = playable ?: return
        val wrapperNull = wrapper ?: return
        reportError(playableNull, wrapperNull, "The stream could not play")
    }

    override fun reportWrapperHasMetadata() {
        Timber.d(
            "wrapper has metadata - playable=" + this.playable
                    + "  wrapper=" + this.wrapper
        )
        val wrapperNull = this.wrapper ?: return
        // Needs only a wrapper, so it works even if no playable has begun.
        wrapperNull.setHasMetadata(true)
    }

    override fun reportWrapperPrepared() {
        Timber.d("wrapper prepared - playable=" + this.playable + "  wrapper=" + this.wrapper)
        val playableNull = playable ?: return
        val wrapperNull = wrapper ?: return
        // Radios mark the stream as played and timestamp it, while episodes timestamp the episode
        // itself; both cases need a current wrapper.
        if (playableNull is Radio) {
            wrapperNull.setDidPlay(true)
            wrapperNull.setPlayDateToNow()
        } else if (playableNull is PodcastEpisode) {
            playableNull.setPlayDateToNow()
        }
    }
}
