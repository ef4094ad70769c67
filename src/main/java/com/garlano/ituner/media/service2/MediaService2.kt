package com.garlano.ituner.media.service2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.Toast
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.activities.RaterActivity
import com.garlano.ituner.media.player.LocalRemotePlayerImpl
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocksImpl
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManagerImpl
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.garlano.ituner.media.service2.dependencies.database.SongEventsDatabase
import com.garlano.ituner.media.service2.dependencies.equalizer.EqualizerPreferencesListenerImpl
import com.garlano.ituner.media.service2.dependencies.quality.StreamQualityReporterImpl
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifierImpl
import com.garlano.ituner.media.service2.dependencies.streams.MyTunerStreamSelector
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistParserImpl
import com.garlano.ituner.media.service2.dependencies.timestatistics.UpdatePlayTimeUseCaseImpl
import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSoundImpl
import com.garlano.ituner.media.service2.mediabrowser.CarMediaBrowser
import com.garlano.ituner.media.service2.notification.ForegroundNotificationHelper
import com.garlano.ituner.media.service2.notification.MediaServiceNotificationManager
import com.garlano.ituner.media.service2.notification.NotificationPlayableMetadata
import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.preference.Preferences
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.rater.remote.AppRaterParams
import java.util.concurrent.Executors

/**
 * The media service: plays what the screens, the alarm and the notification ask for through
 * [MediaService2Presenter], and shows what plays on its media session and in its foreground
 * notification. Besides the transport controls (play, pause, stop, seek) its session takes the
 * commands COMMAND_PLAY_NEW_ITEM (extras: `MapActivityToService.toCommandBundle`),
 * COMMAND_PLAY_ALARM (plays the station heard last) and COMMAND_TOGGLE_FAVORITE (answers
 * COMMAND_VALUE_TOGGLE_FAVORITE to its result receiver).
 */
class MediaService2 : MediaBrowserServiceCompat(), MediaService2View {

    private lateinit var session: MediaSessionCompat
    private lateinit var presenter: MediaService2Presenter
    private lateinit var foregroundNotificationHelper: ForegroundNotificationHelper
    private val contentRepository by lazy {
        AppContentRepository(CountryContentRepository(GetLastLocationAny), UserContentRepository())
    }
    private val carMediaBrowser by lazy {
        CarMediaBrowser(this, contentRepository, SearchRepositoryImpl, GetLastLocationAny) { Preferences.getDeviceToken() }
    }

    /** The browser's lists come from the database and the network: off the main thread. */
    private val browserExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, "MediaService2").apply {
            setCallback(SessionCallback())
            // The session is made active at once, so media buttons and controllers reach it before
            // anything plays.
            isActive = true
        }
        // Set in onCreate because the browser service hands this token to connecting clients and
        // needs it before the first one connects.
        sessionToken = session.sessionToken
        foregroundNotificationHelper =
            ForegroundNotificationHelper(this, MediaServiceNotificationManager(this, session.sessionToken))

        val app = MyApplication.getInstance()
        val usageTracker = app.appUsageTrackerModule
        presenter = MediaService2Presenter(
            this,
            LocalRemotePlayerImpl.create(this),
            MyTunerStreamSelector(PlaylistParserImpl()),
            ReachabilityVerifierImpl(this),
            DeviceLocksImpl(this),
            CrashReporterImpl(),
            EqualizerPreferencesListenerImpl(this),
            AudioFocusManagerImpl(this),
            RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository.getInstance(), app.analyticsManager),
            object : SongEventsDatabase {},
            UnavailableSoundImpl(this),
            usageTracker,
            UpdatePlayTimeUseCaseImpl(usageTracker, app.analyticsManager),
            StreamQualityReporterImpl(this, app.analyticsManager)
        )
    }

    /** The notification's buttons come as media-button intents. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // handleIntent ignores a null intent and any intent that isn't a media-button one; those
        // fall through to the default handling.
        MediaButtonReceiver.handleIntent(session, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // The presenter goes first because it may still update the session, which must not be
        // released yet. shutdownNow then interrupts pending browser loads.
        presenter.onDestroy()
        browserExecutor.shutdownNow()
        session.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        BrowserRoot(CarMediaBrowser.BROWSABLE_ROOT, null)

    /** An unknown parent id answers null (an error to the browser). */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // detach() lets sendResult come later from the executor; without it the result would have
        // to be sent before this method returns.
        result.detach()
        browserExecutor.execute { result.sendResult(carMediaBrowser.loadNode(parentId)?.toMutableList()) }
    }

    override fun onSearch(query: String, extras: Bundle?, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.detach()
        browserExecutor.execute { result.sendResult(carMediaBrowser.search(query)?.toMutableList()) }
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlay() = presenter.play()
        override fun onPause() = presenter.pause()
        override fun onStop() = presenter.stop()
        override fun onSeekTo(pos: Long) = presenter.seekTo(pos)

        /** A station or episode of the browser's lists (episodes of a podcast browsed before). */
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An id that doesn't parse gives null, and then nothing plays.
            val playable = when (val id = MediaServiceMediaId.fromMediaId(mediaId)) {
                is MediaServiceMediaId.RadioId -> Radio.get(MyApplication.getInstance().daoSession, id.radioId)
                is MediaServiceMediaId.PodcastEpisodeId -> PodcastsRepository.getInstance().getLocalEpisode(id.episodeId, id.podcastId)
                null -> null
            }
            playable?.let { presenter.prepareAndPlay(it, null) }
        }

        /** A spoken request: the first station of the country whose name matches. */
        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            // Searches the database, so it runs off the main thread; prepareAndPlay is then called
            // from the executor thread.
            browserExecutor.execute {
                contentRepository.searchLocalStation(query)?.let { presenter.prepareAndPlay(it, null) }
            }
        }

        override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
            // The first database access may happen here and open the session on the main thread.
            val daoSession = MyApplication.getInstance().daoSession
            when (command) {
                "COMMAND_PLAY_NEW_ITEM" -> extras?.let { MapActivityToService.toPlayable(it, daoSession) }
                    ?.let { presenter.prepareAndPlay(it, MapActivityToService.toStatisticsOpenSource(extras)) }
                "COMMAND_PLAY_ALARM" ->
                    Radio.get(daoSession, Preferences.getLongSetting(R.string.pref_key_other_previous_radio_id, -1))
                        ?.let { presenter.prepareAndPlay(it, null) }
                "COMMAND_TOGGLE_FAVORITE" -> cb?.let { presenter.toggleCurrentFavorite(it) }
            }
        }
    }

    /*-- MediaService2View --------------------*/
    override fun updateView(state: MediaServicePlayerState, playable: Playable?, duration: Long, metadata: MusicMetadata?) {
        // An int with no entry in SESSION_STATES is published as STATE_NONE.
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(ACTIONS)
            .setState(SESSION_STATES[state.state] ?: PlaybackStateCompat.STATE_NONE, state.position, 1f)
            .build()
        session.setPlaybackState(playbackState)
        // With nothing to show, only the playback state is published and the notification is
        // removed.
        if (playable == null) {
            foregroundNotificationHelper.destroyNotification()
            return
        }
        session.setMetadata(MapServiceToActivity.toMetadata(this, playable, duration, metadata))
        val shown = NotificationPlayableMetadata(playable.getTitle(this), playable.getSubTitle(this), playable.getImageURL(false))
        // Only loading, playing and paused (1, 2, 3) keep a notification; error, none and stopped
        // (-1, 0, 4) remove it.
        when (state.state) {
            1 -> foregroundNotificationHelper.showLoadingNotification(playbackState, shown)
            2 -> foregroundNotificationHelper.showPlayingNotification(playbackState, shown, metadata)
            3 -> foregroundNotificationHelper.showPausedNotification(playbackState, shown)
            else -> foregroundNotificationHelper.destroyNotification()
        }
    }

    override fun showGeolocationError() = toast(R.string.media_geolocation_error)

    override fun showNetworkReachability(reachable: Boolean) {
        if (!reachable) toast(R.string.media_network_unreachable)
    }

    /**
     * Called on each prepared stream: asks for a rating once a session, from the app's
     * [AppRaterParams] sessions on, after enough successful plays without a stream error, until
     * the rater has been answered.
     */
    override fun showAppRater() {
        val usage = MyApplication.getInstance().appUsageTrackerModule
        val params = AppRaterParams.DEFAULT
        val sessions = usage.getSessionsCount()
        // For example, with minimumSessions 3 and zappingCount 5, the rater can open from the
        // third session on, after five successful plays and no stream error.
        if (params.enabled && !usage.wasRaterUsedBefore() && !usage.hasRaterReceivedStreamError() &&
            sessions >= params.minimumSessions && usage.getRaterSuccessfulPlayCount() >= params.zappingCount &&
            usage.getRaterLastDisplayedSession() != sessions
        ) {
            // The session is recorded before the rater opens, so further prepared streams in the
            // same session don't open it again.
            usage.raterDisplayed(sessions)
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(Intent(this, RaterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The presenter calls from its background threads too. */
    private fun toast(message: Int) {
        Handler(mainLooper).post { Toast.makeText(this, message, Toast.LENGTH_LONG).show() }
    }

    companion object {
        /**
         * These are the actions controllers are told they may use; an action left out here is
         * hidden from them even though its callback exists.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SEEK_TO or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

        /** The presenter's states (see [MediaServicePlayerState]) as the session's. */
        private val SESSION_STATES = mapOf(
            -1 to PlaybackStateCompat.STATE_ERROR,
            0 to PlaybackStateCompat.STATE_NONE,
            1 to PlaybackStateCompat.STATE_CONNECTING,
            2 to PlaybackStateCompat.STATE_PLAYING,
            3 to PlaybackStateCompat.STATE_PAUSED,
            4 to PlaybackStateCompat.STATE_STOPPED
        )
    }
}
