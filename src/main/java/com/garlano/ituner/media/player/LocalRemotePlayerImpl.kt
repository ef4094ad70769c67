/*
 * Routes playback commands to whichever of two players is current, either a local player or an
 * optional remote cast player, and switches between them as the remote connection status changes.
 * The playback location and current player are chosen together by updatePlaybackLocation. The last
 * prepared item is kept so that switchPlayer can reload it on the new player, using the playing
 * flag and position captured when the connection began to change. Events from both players pass
 * through one internal listener to stateListener, while metadata comes only from the local player.
 * release ends the connection subscription.
 */
package com.garlano.ituner.media.player

import android.content.Context
import android.util.Log

import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.media.player.LocalRemotePlayer.ItemInfo
import com.garlano.ituner.media.player.LocalRemotePlayer.PlaybackLocation
import com.garlano.ituner.media.player.cast.GoogleCastPlayerAdapter
import com.garlano.ituner.media.player.equalizer.AndroidEqualizer
import com.garlano.ituner.media.player.equalizer.BaseEqualizer
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import com.garlano.mytunercustomplayer.exoplayer.ExoPlayerAdapter

import io.reactivex.disposables.CompositeDisposable

private val TAG = LocalRemotePlayerImpl::class.java.simpleName
/**
 * Sentinel of -1 meaning no captured position; it is passed to prepareAsync for freshly prepared
 * items and restored after every switch.
 */
private var POSITION_UNDEFINED: Long = -1

class LocalRemotePlayerImpl internal constructor(
    val context: Context,
    val equalizer: BaseEqualizer?,
    val localPlayer: AbstractMediaPlayer,
    val remotePlayer: RemoteMediaPlayer?
) : LocalRemotePlayer {

    /*****************
     * Factory
     */
    companion object {
        /**
         * The remote player is always non-null on this path, so switching to REMOTE cannot hit the
         * non-null assertion in updatePlaybackLocation.
         */
        fun create(context: Context): LocalRemotePlayerImpl {
            val equalizer = AndroidEqualizer()
            val localPlayer = ExoPlayerAdapter(context, true)
            val remotePlayer = GoogleCastPlayerAdapter(context)
            return LocalRemotePlayerImpl(context, equalizer, localPlayer, remotePlayer)
        }
    }

    private lateinit var playbackLocation: PlaybackLocation
    private lateinit var currentPlayer: AbstractMediaPlayer
    private val internalListener = InternalPlayerListener()
    override var stateListener: PlayerStateListener? = null
    override var remoteConnectionListener: RemoteConnectionListener? = null

    /**
     * These are captured on CONNECTING or DISCONNECTING, consumed by switchPlayer and reset to
     * false and -1 after each switch, so a later switch does not reuse stale values.
     */
    private var wasPlayingDuringConnectionChange = false
    private var currentPositionDuringConnectionChange = POSITION_UNDEFINED

    /**
     * Holds the connection-status subscription so that release can dispose of it.
     */
    private val rxDisposable = CompositeDisposable()

    /************
     * Constructor
     */
    init {
        // This must run first, because currentPlayer and playbackLocation are lateinit and every
        // playback method reads them.
        updatePlaybackLocation(PlaybackLocation.LOCAL)
        localPlayer.setOnStateListener(internalListener)
        localPlayer.setOnMetadataListener(internalListener)
        remotePlayer?.apply {
            setOnStateListener(internalListener)
            // The remote player gets no metadata listener, so onMetadataUpdate only ever fires
            // from the local player.
            setOnMetadataListener(null)
        }
        observeRemotePlayerConnection()
    }

    /*****************************
     * Implementation LocalRemotePlayer
     */

    override fun seekTo(progress: Long) {
        currentPlayer.seekTo(progress)
    }

    /**
     * Kept so switchPlayer can reload the same item on the other player; switchPlayer checks
     * isInitialized because nothing is set before the first prepareDataSource.
     */
    private lateinit var currentItem: ItemInfo

    override fun prepareDataSource(itemToPlay: ItemInfo) {
        currentItem = itemToPlay

        // The equalizer is released before loading a new source and is set up again when the
        // player reports an audio session id.
        equalizer?.release()
        currentPlayer.reset()

        val stream = currentItem.streamToPlay
        currentPlayer.setDataSource(
            stream,
            currentItem.title,
            currentItem.subtitle,
            currentItem.imageUrl
        )
        currentPlayer.prepareAsync(true, POSITION_UNDEFINED)
    }

    override fun changeEqualizerPreset(type: Short) {
        equalizer?.changePreset(type)
    }

    override fun play() {
        currentPlayer.start()
    }

    override fun pause() {
        currentPlayer.pause()
    }

    override fun stop() {
        // Both stop and reset only reset the current player; the other player is left untouched.
        currentPlayer.reset()
    }

    override fun reset() {
        currentPlayer.reset()
    }

    override fun release() {
        // Both players are released whatever the current location is.
        localPlayer.release()
        remotePlayer?.release()
        equalizer?.release()
        rxDisposable.clear()
    }

    override fun isPlaying(): Boolean {
        return currentPlayer.isPlaying
    }

    override fun getDuration(): Long {
        return currentPlayer.duration
    }

    override fun getCurrentPosition(): Long {
        return currentPlayer.currentPosition
    }

    /**
     * Assigning a listener immediately pushes any ICY metadata the local player already holds, so
     * a late subscriber does not wait for the next update.
     */
    override var metadataListener: MetadataListener? = null
        set(value) {
            field = value
            sendMetadataOnSubscription()
        }

    override fun isUsingLocalPlayer(): Boolean {
        return playbackLocation == PlaybackLocation.LOCAL
    }

    /************
     * Internal Player Listener
     *
     */
    inner class InternalPlayerListener :
        AbstractMediaPlayer.OnStateListener,
        AbstractMediaPlayer.OnMetadataListener {

        override fun onAudioSessionId(audioSessionId: Int) {
            // Binds the equalizer to the audio session reported by the player.
            equalizer?.init(audioSessionId)
        }

        override fun onCompletion() {
            stateListener?.onCompletion()
        }

        override fun onPlayPauseChanged() {
            // Reports the current player's state, which may differ from the player that raised the
            // event.
            stateListener?.onPlayPauseChanged(isPlaying())
        }

        override fun onPrepared() {
            stateListener?.onPrepared()
        }

        override fun onError(playerTag: String, errorCode: Int, extraInfo: Int) {
            stateListener?.onError(playerTag, errorCode, extraInfo)
        }

        override fun onSeekComplete() {
            stateListener?.onSeekComplete()
        }

        override fun onBufferingUpdate(percent: Int) {
            stateListener?.onBufferingUpdate(percent)
        }

        override fun onMetadataUpdate(metadata: String?) {
            // Null metadata is dropped rather than forwarded.
            metadata?.let {
                metadataListener?.onMetadataUpdate(it)
            }
        }
    }

    /***************
     * Helper Method
     */

    private fun observeRemotePlayerConnection() {
        // Without a remote player there is no subscription, and playback stays local.
        if (remotePlayer == null)
            return
        val disposable = remotePlayer
            .observeConnectionStatus()
            .subscribe({ status ->
                status?.apply {
                    // For example, if playback is running locally at 30000 ms, CONNECTING saves
                    // true and 30000. CONNECTED then reloads the item on the remote player with
                    // prepareAsync(true, 30000), reports (true, true) and resets the saved values.
                    // Other statuses are ignored.
                    when (status) {
                        RemoteMediaPlayer.ConnectionStatus.CONNECTING,
                        RemoteMediaPlayer.ConnectionStatus.DISCONNECTING -> {
                            wasPlayingDuringConnectionChange = isPlaying()
                            currentPositionDuringConnectionChange = getCurrentPosition()
                        }

                        RemoteMediaPlayer.ConnectionStatus.CONNECTED -> {
                            switchPlayer(PlaybackLocation.REMOTE)
                            remoteConnectionListener?.onConnectionChanged(
                                true,
                                wasPlayingDuringConnectionChange
                            )

                            wasPlayingDuringConnectionChange = false
                            currentPositionDuringConnectionChange = POSITION_UNDEFINED
                        }

                        RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED -> {
                            switchPlayer(PlaybackLocation.LOCAL)
                            remoteConnectionListener?.onConnectionChanged(
                                false,
                                wasPlayingDuringConnectionChange
                            )

                            wasPlayingDuringConnectionChange = false
                            currentPositionDuringConnectionChange = POSITION_UNDEFINED
                        }

                        else -> {
                            // Nothing
                        }
                    }
                }
            }, { t ->
                Log.e(TAG, "Error while observing remote player connection", t)

                // On a stream error this falls back to local playback. An RxJava error ends the
                // subscription, so no further connection changes are observed.
                switchPlayer(PlaybackLocation.LOCAL)
                remoteConnectionListener?.onConnectionChanged(
                    false,
                    wasPlayingDuringConnectionChange
                )

                wasPlayingDuringConnectionChange = false
                currentPositionDuringConnectionChange = POSITION_UNDEFINED
            })

        rxDisposable.add(disposable)
    }

    override fun switchPlayer(newLocation: PlaybackLocation) {
        // The old player is reset before the location changes, so the previous player stops.
        currentPlayer.reset()
        updatePlaybackLocation(newLocation)
        if (this::currentItem.isInitialized) currentItem.apply {
            currentPlayer.setDataSource(streamToPlay, title, subtitle, imageUrl)
            // If switchPlayer is called directly without a preceding CONNECTING or DISCONNECTING,
            // the values here are false and -1.
            currentPlayer.prepareAsync(wasPlayingDuringConnectionChange, currentPositionDuringConnectionChange)
        }
    }

    private fun updatePlaybackLocation(newLocation: PlaybackLocation) {
        playbackLocation = newLocation
        currentPlayer = when (playbackLocation) {
            PlaybackLocation.LOCAL -> localPlayer
            // This assertion throws if REMOTE is requested while remotePlayer is null.
            PlaybackLocation.REMOTE -> remotePlayer!!
        }
    }

    private fun sendMetadataOnSubscription() {
        // ICY metadata is read only from the local player, so nothing is sent while the remote
        // player is current.
        if (!isUsingLocalPlayer()) {
            Log.d(TAG, "Not using local player, abort subscription")
            return
        }
        if (localPlayer.icyMetadata == null)
            return
        metadataListener?.onMetadataUpdate(localPlayer.icyMetadata)
    }
}
