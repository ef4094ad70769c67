/*
 * Adapts a GoogleCastMediaPlayer to the RemoteMediaPlayer interface, mostly by forwarding each
 * call directly to the cast player. setDataSource only records the path and metadata in fields;
 * prepareAsync later bundles them into a DataSourceInfo and hands them to the cast player, so
 * setDataSource has to be called first. Events from the cast player come back through the inner
 * PlayerListener. PlayerListener forwards each event to whichever OnStateListener is set when the
 * event arrives. Connection statuses from the cast player are translated one-to-one into
 * RemoteMediaPlayer statuses.
 */
package com.garlano.ituner.media.player.cast

import android.content.Context

import com.garlano.coreprovider.cast.GoogleCastMediaPlayer
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.mytunercustomplayer.AbstractMediaPlayer

import io.reactivex.Observable

class GoogleCastPlayerAdapter(val context: Context) : RemoteMediaPlayer {

    // GoogleCastMediaPlayer
    private val castMediaPlayer = GoogleCastMediaPlayer(context)

    // Cast Media Player Listeners
    private val castMediaPlayerListener = PlayerListener()

    // Internal listeners
    private var onState: AbstractMediaPlayer.OnStateListener? = null

    // Current datasource
    private var dataSource: String? = null
    /**
     * Held until prepareAsync reads them; null values are passed on to DataSourceInfo unchanged.
     */
    private var metadataTitle: String? = null
    private var metadataSubtitle: String? = null
    private var metadataImageUrl: String? = null

    override fun getCurrentPosition(): Long {
        return castMediaPlayer.currentPosition
    }

    override fun getDuration(): Long {
        return castMediaPlayer.duration
    }

    override fun isPlaying(): Boolean {
        return castMediaPlayer.isPlaying
    }

    override fun observeConnectionStatus(): Observable<RemoteMediaPlayer.ConnectionStatus> {
        return castMediaPlayer.observeConnectionStatus()
                .map {
                    // The when has no else branch, so it must cover every cast ConnectionStatus
                    // value; a new value needs its own branch here.
                    when (it) {
                        // Mapping from local states, to remote ones
                        GoogleCastMediaPlayer.ConnectionStatus.CONNECTING -> RemoteMediaPlayer.ConnectionStatus.CONNECTING
                        GoogleCastMediaPlayer.ConnectionStatus.DISCONNECTING -> RemoteMediaPlayer.ConnectionStatus.DISCONNECTING
                        GoogleCastMediaPlayer.ConnectionStatus.NOT_CONNECTED -> RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED
                        GoogleCastMediaPlayer.ConnectionStatus.CONNECTED -> RemoteMediaPlayer.ConnectionStatus.CONNECTED
                    }
                }
    }

    override fun pause() {
        castMediaPlayer.pause()
    }

    override fun prepareAsync(autoPlay: Boolean, startPosition: Long) {
        val dataSourceInfo =
                GoogleCastMediaPlayer.DataSourceInfo(dataSource, metadataTitle, metadataSubtitle, metadataImageUrl)

        // The listener is attached on every prepare, before the source is handed over, so
        // callbacks for this load are routed to PlayerListener.
        castMediaPlayer.setMediaListener(castMediaPlayerListener)
        castMediaPlayer.setDataSource(dataSourceInfo, autoPlay, startPosition)
    }

    override fun release() {
        castMediaPlayer.release()
    }

    override fun reset() {
        castMediaPlayer.reset()
    }

    override fun seekTo(position: Long) {
        castMediaPlayer.seekTo(position)
    }

    /**
     * Only records the values; nothing reaches the cast player until prepareAsync is called.
     */
    override fun setDataSource(path: String, metadataTitle: String?, metadataSubtitle: String?, imageUrl: String?) {
        this.dataSource = path
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = imageUrl
    }

    override fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) {
        this.onState = listener
    }

    override fun start() {
        castMediaPlayer.start()
    }

    override fun getIcyMetadata(): String {
        return "" // Nothing at this moment
    }

    /**
     * The listener is discarded, so metadata callbacks are never delivered by this player.
     */
    override fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?) {
        // No call in this player
    }

    /**
     * Play states listener, delegate calls from Google cast player to main player class
     */
    private inner class PlayerListener : GoogleCastMediaPlayer.MediaPlayerListener {
        /**
         * Each callback is dropped when no OnStateListener has been set.
         */
        override fun onBufferingUpdate(percent: Int) {
            onState?.onBufferingUpdate(percent)
        }

        override fun onCompletion() {
            onState?.onCompletion()
        }

        override fun onError(what: Int, extra: Int) {
            // Errors are reported with the file-level TAG as their source.
            onState?.onError(TAG, what, extra)
        }

        override fun onPlayPauseChanged() {
            onState?.onPlayPauseChanged()
        }

        override fun onPrepared() {
            onState?.onPrepared()
        }

        override fun onSeekComplete() {
            onState?.onSeekComplete()
        }

    }
}
