/*
 * Connects a media service view to a player that can run locally or remotely. For a chosen
 * playable it picks a stream, prepares the player, and turns player, remote-connection and
 * audio-focus callbacks into coroutines. Those coroutines run under one Job, on
 * BACKGROUND_DISPATCHER by default; player work hops to NATIVE_PLAYER_DISPATCHER and view updates
 * to VIEW_DISPATCHER. Mutable state such as currentPlayable, lastLoadedStream,
 * lastReceivedMetadata and wasPlayingWhenFocusLost is read and written from several of these
 * coroutines. A play session is bracketed by runPreStreamTasks, which takes locks and audio focus,
 * and runPostStreamTasks, which releases them; onDestroy cancels the Job and releases the player.
 */
package com.garlano.ituner.media.service2

import android.os.ResultReceiver
import android.util.Log
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocks
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.ituner.media.service2.dependencies.database.RecentFavoritesDatabase
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabase
import com.garlano.ituner.media.service2.dependencies.equalizer.EqualizerPreferencesListener
import com.garlano.ituner.media.service2.dependencies.metadata.MetadataResponse
import com.garlano.ituner.media.service2.dependencies.metadata.toMusicMetadata
import com.garlano.ituner.media.service2.dependencies.metadata.RxMasterMetadataObservable
import com.garlano.ituner.media.service2.dependencies.quality.StreamQualityReporter
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityListener
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.garlano.ituner.media.service2.dependencies.streams.StreamSelector
import com.garlano.ituner.media.service2.dependencies.timestatistics.UpdatePlayTimeUseCase
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSound
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * view is a var, so it can be swapped at runtime; every view call reads whatever instance is set
 * at that moment.
 */
class MediaService2Presenter(
    var view: MediaService2View,
    val nativePlayer: LocalRemotePlayer,
    val streamSelector: StreamSelector,
    val reachabilityVerifier: ReachabilityVerifier,
    val deviceLocks: DeviceLocks,
    val crashReporter: CrashReporter,
    val equalizerPreferencesListener: EqualizerPreferencesListener,
    val audioFocusManager: AudioFocusManager,
    val recentFavoritesDatabase: RecentFavoritesDatabase,
    val songEventsDatabase: SongEventsDatabase,
    val unavailableSound: UnavailableSound,
    val appUsageTrackerModule: AppUsageTrackerModule,
    val updatePlayTimeUseCase: UpdatePlayTimeUseCase,
    val streamQualityReporter: StreamQualityReporter
) : CoroutineScope {

    inner class PresenterRemoteListener : RemoteConnectionListener {
        internal val outer get() = this@MediaService2Presenter

        override fun onConnectionChanged(connected: Boolean, wasPlaying: Boolean) {
            // The launch belongs to the presenter's scope, so once onDestroy cancels the Job,
            // later connection changes start no work.
            launch(BACKGROUND_DISPATCHER) {
                MediaService2PresenterRemoteListenerOnConnectionChanged1(this@PresenterRemoteListener, connected, wasPlaying)
                    .invokeSuspend(this)
            }
        }
    }

    inner class PresenterPlayerListener : PlayerStateListener {
        internal val outer get() = this@MediaService2Presenter
        internal val presenter get() = this@MediaService2Presenter

        override fun onPlayPauseChanged(playing: Boolean) {
            Log.d(TAG, "onPlayPauseChanged() => $playing")
            // Play/pause handling runs on the player dispatcher rather than the default background
            // one, so it is serialized with other player calls made there.
            launch(NATIVE_PLAYER_DISPATCHER) {
                PresenterPlayPauseChanged(this@PresenterPlayerListener, playing).run(this)
            }
        }

        override fun onBufferingUpdate(percent: Int) {
            // nothing to do here
        }

        override fun onSeekComplete() {
            // Position and duration are read on the callback thread before the hop to the view
            // dispatcher, so they describe the moment the seek completed.
            val pos = nativePlayer.currentPosition
            val dur = nativePlayer.duration
            launch(VIEW_DISPATCHER) {
                MediaService2PresenterPlayerListenerOnSeekComplete1(this@PresenterPlayerListener, pos, dur).invokeSuspend()
            }
        }

        override fun onCompletion() {
            launch(BACKGROUND_DISPATCHER) {
                PresenterPlayerCompletion(this@PresenterPlayerListener).run(this)
            }
        }

        override fun onError(playerTag: String, type: Int, code: Int) {
            Log.d(TAG, ">>> onError(tag=" + playerTag + "  type=" + type + "  code=" + code + ")")

            // No dispatcher is given, so this runs on BACKGROUND_DISPATCHER, taken from
            // coroutineContext.
            launch {
                PresenterPlayerError(this@PresenterPlayerListener, playerTag, type, code).run(this)
            }
        }

        override fun onPrepared() {
            Log.d(TAG, "onPrepared()")
            // isPlaying is captured on the callback thread, so the success report reflects the
            // state at preparation time.
            val isPlaying = nativePlayer.isPlaying
            // The two launches are independent coroutines on different dispatchers; nothing orders
            // the background work against the view update.
            launch(BACKGROUND_DISPATCHER) {
                MediaService2PresenterPlayerListenerOnPrepared1(this@PresenterPlayerListener, isPlaying).invokeSuspend()
            }

            launch(VIEW_DISPATCHER) {
                MediaService2PresenterPlayerListenerOnPrepared2(this@PresenterPlayerListener).invokeSuspend()
            }
        }
    }

    /**
     * Focus gain is handled on the background dispatcher and focus loss on the player dispatcher.
     * A single instance, held in onFocusChanged, is passed to requestFocus in runPreStreamTasks.
     */
    inner class OnFocusChanged : AudioFocusManager.OnFocusListener {
        internal val presenter get() = this@MediaService2Presenter

        override fun onFocusGained() {
            launch {
                OnFocusGained(this@OnFocusChanged).run(this)
            }
        }

        override fun onFocusLost() {
            launch(NATIVE_PLAYER_DISPATCHER) {
                OnFocusLost(this@OnFocusChanged).run(this)
            }
        }
    }

    /**
     * This is the parent of every coroutine the presenter launches. After onDestroy cancels it,
     * any new launch is cancelled immediately.
     */
    private val job: Job = Job()
    private val onFocusChanged: OnFocusChanged = OnFocusChanged()

    /**
     * Holds the metadata subscriptions. clear() disposes them but leaves the container usable, so
     * a later play can subscribe again.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Always assigned through setCurrentPlayable so the crash reporter stays in step. Several
     * methods use !! on it, so they assume a playable has already been set.
     */
    internal var currentPlayable: Playable? = null
    /**
     * Cleared at the start of each prepareAndPlay and each tryNextStream; it is set only when the
     * selector reports RESULT_SUCCESS.
     */
    internal var lastLoadedStream: StreamSelector.LoadResult? = null
    internal var lastReceivedMetadata: MetadataResponse? = null

    /**
     * Passed to reportPlayableBegin when stream selection starts; playSuggestedRadio sets it to
     * null.
     */
    private var statisticsCurrentOpenSource: String? = null

    /**
     * Both runPreStreamTasks and runPostStreamTasks reset this to false, so a value from an
     * earlier session never carries into a new one.
     */
    internal var wasPlayingWhenFocusLost = false

    /**
     * The getter builds a new context on each access, but always around the same job, so
     * cancellation covers every launch.
     */
    override val coroutineContext: CoroutineContext
        get() = job + BACKGROUND_DISPATCHER + CoroutineName("PresenterBackground")

    /**
     * Kept as a field so resetPlayerBeforePrepare can re-register the same listener instance after
     * a reset.
     */
    private lateinit var playerListener: PresenterPlayerListener

    /**
     * Kotlin runs property initializers and init blocks in declaration order. job and
     * onFocusChanged are therefore ready before any listener that launches coroutines is
     * registered.
     */
    init {
        configurePlayerObservables()

        nativePlayer.remoteConnectionListener = PresenterRemoteListener()
        // Preset changes go straight to the player on the subscriber's thread, without passing
        // through NATIVE_PLAYER_DISPATCHER.
        equalizerPreferencesListener.subscribe { preset -> nativePlayer.changeEqualizerPreset(preset) }
    }

    private fun configurePlayerObservables() {
        playerListener = PresenterPlayerListener()
        registerPlayerListener()
    }

    private fun registerPlayerListener() {
        nativePlayer.stateListener = playerListener
    }

    private fun unregisterPlayerListener() {
        nativePlayer.stateListener = null
    }

    fun pause() {
        launch {
            pauseCoroutine(this@MediaService2Presenter)
        }
    }

    fun play() {
        launch {
            playCoroutine(this@MediaService2Presenter)
        }
    }

    fun seekTo(position: Long) {
        launch(NATIVE_PLAYER_DISPATCHER) {
            nativePlayer.seekTo(position)
        }
    }

    fun stop() {
        launch {
            stopCoroutine(this@MediaService2Presenter)
        }
    }

    /**
     * A previous playable is torn down first; this call suspends until the player reset finishes.
     * Clearing lastLoadedStream keeps a stale stream from the old playable from being reused.
     */
    fun prepareAndPlay(playable: Playable, statisticsOpenSource: String?) {
        launch {
            if (currentPlayable != null) {
                currentPlayableWillChange()
            }

            setCurrentPlayable(playable)
            statisticsCurrentOpenSource = statisticsOpenSource
            lastLoadedStream = null

            // This check reads currentPlayable, which was set to playable just above.
            if (AppSettingsManager.getInstance().isGeolocationPermited(currentPlayable)) {
                if (playable is Radio) {
                    if (playable.isStatusUnavailable) {
                        // For an unavailable radio, only the warning plays and play() is never
                        // reached.
                        playUnavailableWarning(playable)
                        return@launch
                    }
                }

                // play() launches its own coroutine, so this coroutine ends before playback
                // actually starts.
                play()
            } else {
                showGeolocationError()
            }
        }
    }

    /**
     * isPlaying is read on the player dispatcher before the reset, so wasPlaying reflects the
     * state before the player is cleared.
     */
    suspend fun currentPlayableWillChange() {
        unavailableSound.stopWarning()
        val wasPlaying =
            withContext(NATIVE_PLAYER_DISPATCHER) {
                val wasPlaying = nativePlayer.isPlaying
                resetPlayerBeforePrepare()
                wasPlaying
            }
        withContext(BACKGROUND_DISPATCHER) {
            currentPlayableWillChangeCoroutine(this@MediaService2Presenter, wasPlaying)
        }
    }

    /**
     * When nothing is loaded, no coroutine starts and cb receives nothing. Otherwise the playable
     * is captured at call time.
     */
    fun toggleCurrentFavorite(cb: ResultReceiver) {
        currentPlayable?.let { playable ->
            launch {
                toggleCurrentFavoriteCoroutine(this@MediaService2Presenter, playable, cb)
            }
        }
    }

    internal fun showGeolocationError() {
        launch(VIEW_DISPATCHER) {
            // -1 with a 0 position is the state this file sends whenever playback cannot proceed;
            // the same values appear on the error paths below.
            view.updateView(MediaServicePlayerState(-1, 0L), currentPlayable, 0L, null)
            view.showGeolocationError()
        }
    }

    /**
     * Each call asks the selector for its next candidate stream, and the quality reporter records
     * the selection steps through the listener.
     */
    internal suspend fun tryNextStream() {
        lastLoadedStream = null

        // The listener reports each step of the stream selection
        val result =
            streamSelector.loadNextStream(object : StreamSelector.OnSelectorEvent {
                override fun onBeginSelector() {
                    // Throws if currentPlayable was cleared before the selector starts.
                    streamQualityReporter.reportPlayableBegin(currentPlayable!!, statisticsCurrentOpenSource)
                }

                override fun onBeginReadingWrapper(wrapper: StreamWrapper) {
                    streamQualityReporter.reportWrapperBegin(wrapper)
                }

                override fun onEndReadingWrapper(wrapper: StreamWrapper) {
                    streamQualityReporter.reportWrapperError()
                }
            })

        // A resultType other than these two does nothing further, leaving lastLoadedStream null.
        when (result.resultType) {
            // a stream was selected
            StreamSelector.LoadResult.RESULT_SUCCESS -> {
                lastLoadedStream = result
                withContext(NATIVE_PLAYER_DISPATCHER) {
                    playStream(result.selectedStream)
                }
            }
            // no stream can be played
            StreamSelector.LoadResult.RESULT_ERROR -> {
                lastLoadedStream = null
                // false means no success end event or idle song event is sent, but locks, focus
                // and play-time tracking are still released.
                runPostStreamTasks(false)
                streamQualityReporter.reportPlayableParseError()
                appUsageTrackerModule.raterReceivedStreamError()

                // notify view to update
                withContext(VIEW_DISPATCHER) {
                    view.updateView(MediaServicePlayerState(-1, 0L), currentPlayable, 0L, null)
                }
            }
        }
    }

    /**
     * Must run on the player dispatcher, because it calls prepareDataSource. It throws if
     * currentPlayable is null.
     */
    private fun playStream(stream: String) {
        val context = MyApplication.getInstance().applicationContext
        val playable = currentPlayable!!
        val itemInfo = LocalRemotePlayer.ItemInfo(
            stream,
            playable.isSeekable,
            playable.getTitle(context).toString(),
            playable.getSubTitle(context).toString(),
            playable.getImageURL(true)
        )
        nativePlayer.prepareDataSource(itemInfo)
    }

    /**
     * The view update and the warning run as separate coroutines, with no ordering between them.
     */
    private fun playUnavailableWarning(radio: Radio) {
        launch(VIEW_DISPATCHER) {
            view.updateView(MediaServicePlayerState(-1, 0L), currentPlayable, 0L, null)
        }
        launch {
            playUnavailableWarningCoroutine(this@MediaService2Presenter, radio)
        }
    }

    fun playSuggestedRadio(radio: Radio) {
        launch {
            val radioList = Radio.getRelated(
                MyApplication.getInstance().daoSession,
                radio.id,
                radio.country,
                5
            )
            // Related radios marked unavailable are dropped, and one of the rest is chosen at
            // random. If none remain, nothing happens.
            val filteredList = radioList.filterNot { it.isStatusUnavailable }
            if (filteredList.isNotEmpty()) {
                prepareAndPlay(filteredList.random(), null)
            }
        }
    }

    /**
     * Executed when the player can detect that we are successfully playing some stream.
     */
    internal fun onPlaySuccess() {
        // This subscribes only when the local player is in use (see subscribeMetadataEvents).
        subscribeMetadataEvents()
        appUsageTrackerModule.incrementRaterSuccessfulPlayCount()
        updatePlayTimeUseCase.startTracking()
    }

    fun onDestroy() {
        unavailableSound.release()
        equalizerPreferencesListener.unsubscribe()
        audioFocusManager.abandonFocus()
        compositeDisposable.clear()
        // Cancelling here stops pending coroutines before the player is torn down.
        job.cancel()
        @Suppress("DEPRECATION")
        deviceLocks.release()
        // Both listeners are detached before stop and release, so callbacks those calls trigger
        // never reach the presenter.
        nativePlayer.remoteConnectionListener = null
        unregisterPlayerListener()
        nativePlayer.stop()
        nativePlayer.release()
    }

    /*-- LOCAL EVENTS --------------------*/
    private fun processNewMetadata(response: MetadataResponse) {
        // Kept so runPostStreamTasks can send it as the idle song event when playback ends.
        lastReceivedMetadata = response

        if (!response.isEmpty) {
            streamQualityReporter.reportWrapperHasMetadata()
        }

        // false marks this as a live song event, not the idle one sent at the end of a session.
        sendAppSongEvent(response, false)

        sendMetadataToView(toMusicMetadata(response))
    }

    /**
     * Metadata is observed only for the local player. Both subscription and delivery use the io
     * scheduler, so processNewMetadata runs on an io thread. Each call adds another subscription;
     * earlier ones stay active until compositeDisposable is cleared.
     */
    private fun subscribeMetadataEvents() {
        if (!nativePlayer.isUsingLocalPlayer())
            return

        val disposable =
            RxMasterMetadataObservable.observeMetadata(
                nativePlayer,
                currentPlayable!!.objectId,
                Preferences.getDefaultCountryCode()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer { this@MediaService2Presenter.processNewMetadata(it) })

        compositeDisposable.add(disposable)
    }

    /**
     * The listener is detached during reset so callbacks caused by the reset do not reach the
     * presenter; it is re-attached before the next prepare.
     */
    private fun resetPlayerBeforePrepare() {
        unregisterPlayerListener()
        nativePlayer.reset()
        registerPlayerListener()
    }

    internal fun resumePlayer() {
        launch(NATIVE_PLAYER_DISPATCHER) {
            resumePlayerCoroutine(this@MediaService2Presenter)
        }
    }

    /**
     * A null response is ignored, and only Radio playables record song events.
     */
    internal fun sendAppSongEvent(response: MetadataResponse?, idleEvent: Boolean) {
        if (response == null)
            return

        (currentPlayable as? Radio)?.let { radio ->
            songEventsDatabase.reportEvent(
                MyApplication.getInstance().daoSession, radio.objectId, response.itunesSongId, response.rawMetadata,
                idleEvent, response.requestDate
            )
        }
    }

    /**
     * Requires currentPlayable to be set. The reachability result arrives later through the
     * listener, so the order of the steps below does not depend on it.
     */
    internal fun runPreStreamTasks() {
        testNetworkReachability()

        deviceLocks.acquire()

        recentFavoritesDatabase.createRecent(currentPlayable!!)
        appUsageTrackerModule.setLastHeardStation(currentPlayable!!)

        wasPlayingWhenFocusLost = false
        audioFocusManager.requestFocus(onFocusChanged)
    }

    /**
     * When sendEndEvent is true, success is reported and the last metadata goes out as an idle
     * event; that event is skipped if no metadata was received.
     */
    internal fun runPostStreamTasks(sendEndEvent: Boolean) {
        if (sendEndEvent) {
            streamQualityReporter.reportPlayableEndWithSuccess()
            sendAppSongEvent(lastReceivedMetadata, true)
        }

        deviceLocks.release()

        updatePlayTimeUseCase.stopAndSync()
        wasPlayingWhenFocusLost = false
        audioFocusManager.abandonFocus()
    }

    /**
     * Setting the playable and the crash reporter's copy together keeps them from drifting apart.
     */
    private fun setCurrentPlayable(playable: Playable?) {
        currentPlayable = playable
        crashReporter.setPlayable(playable)
    }

    private fun testNetworkReachability() {
        // These callbacks call the view directly, without VIEW_DISPATCHER, on whatever thread the
        // verifier uses.
        reachabilityVerifier.verify(object : ReachabilityListener {

            override fun onNetworkUnreachable() {
                view.showNetworkReachability(false)
            }

            override fun onNetworkReachable() {
                view.showNetworkReachability(true)
            }

        })
    }

    /**
     * Clearing lastReceivedMetadata means a later runPostStreamTasks(true) sends no idle song
     * event.
     */
    internal fun unsubscribeMetadataEvents() {
        compositeDisposable.clear()
        lastReceivedMetadata = null
    }

    private fun sendMetadataToView(metadata: MusicMetadata) {
        // Metadata passes to the player dispatcher before reaching the view, because it comes in
        // on an io thread.
        launch(NATIVE_PLAYER_DISPATCHER) {
            sendMetadataToViewCoroutine(this@MediaService2Presenter, metadata)
        }
    }
}
