package com.garlano.ituner.media.player.listeners

/**
 * Receives the stream's title (ICY StreamTitle) each time the local player reports one.
 */
interface MetadataListener {
    fun onMetadataUpdate(metadata: String)
}
