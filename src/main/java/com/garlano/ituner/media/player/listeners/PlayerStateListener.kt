/*
 * Callbacks for player lifecycle events; onPlayPauseChanged carries the new playing state, and
 * onError carries a source tag.
 */
package com.garlano.ituner.media.player.listeners

interface PlayerStateListener {
    fun onPrepared()
    fun onCompletion()
    fun onBufferingUpdate(percent: Int)
    fun onSeekComplete()
    fun onPlayPauseChanged(isPlaying: Boolean)
    fun onError(tag: String, what: Int, extra: Int)
}
