package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

/**
 * Rewrites a broadcaster's stream URL before it is played.
 */
interface StreamModifier {
    /**
     * Returns the URL to play in place of the given one.
     */
    fun modifyStream(url: String): String
}
