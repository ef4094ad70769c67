/*
 * Play-time tracking: start, stop with sync, and clearing.
 */
package com.garlano.ituner.media.service2.dependencies.timestatistics

interface UpdatePlayTimeUseCase {
    fun startTracking()
    fun stopAndSync()
    fun reset()
}
