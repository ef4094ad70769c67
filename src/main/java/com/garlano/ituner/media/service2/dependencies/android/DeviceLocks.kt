package com.garlano.ituner.media.service2.dependencies.android

/**
 * Keeps the device awake and its wifi on while a stream plays.
 */
interface DeviceLocks {
    /**
     * Each acquire should be matched by a release once playback stops.
     */
    fun acquire()
    fun release()
}
