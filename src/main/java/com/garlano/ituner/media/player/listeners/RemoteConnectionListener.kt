package com.garlano.ituner.media.player.listeners

/**
 * Told when playback moves to or from the remote (cast) player; wasPlaying is the state captured
 * while the connection was changing.
 */
interface RemoteConnectionListener {
    fun onConnectionChanged(connected: Boolean, wasPlaying: Boolean)
}
