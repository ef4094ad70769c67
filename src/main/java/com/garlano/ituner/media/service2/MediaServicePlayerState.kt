package com.garlano.ituner.media.service2

/**
 * The player's state as the presenter reports it: -1 error (or not allowed here), 0 none,
 * 1 loading, 2 playing, 3 paused, 4 stopped; position in milliseconds.
 */
data class MediaServicePlayerState(val state: Int, val position: Long)
