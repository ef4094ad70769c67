/*
 * Declares one player that plays either on the device or on a remote target, chosen by
 * switchPlayer. prepareDataSource takes an ItemInfo that holds the stream, the seekable flag and
 * the display text. The three nullable listener properties receive metadata, state and connection
 * events, and setting one to null detaches it.
 */
package com.garlano.ituner.media.player

import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerStateListener
import com.garlano.ituner.media.player.listeners.RemoteConnectionListener

interface LocalRemotePlayer {

    fun switchPlayer(playbackLocation: PlaybackLocation)
    fun isUsingLocalPlayer(): Boolean

    fun changeEqualizerPreset(presetNumber: Short)

    fun prepareDataSource(itemInfo: ItemInfo)
    fun play()
    fun pause()
    fun stop()
    fun reset()
    fun release()

    fun seekTo(toPosition: Long)
    fun isPlaying(): Boolean
    fun getDuration(): Long
    fun getCurrentPosition(): Long

    var metadataListener: MetadataListener?
    var stateListener: PlayerStateListener?
    var remoteConnectionListener: RemoteConnectionListener?

    class ItemInfo(
            val streamToPlay: String,
            val isSeekable: Boolean,
            val title: String,
            val subtitle: String,
            val imageUrl: String?
    )

    /**
     * LOCAL and REMOTE are the only two targets switchPlayer can be given.
     */
    enum class PlaybackLocation {
        LOCAL,
        REMOTE
    }

}
