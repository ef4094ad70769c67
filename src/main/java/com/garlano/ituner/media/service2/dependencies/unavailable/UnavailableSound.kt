package com.garlano.ituner.media.service2.dependencies.unavailable

/**
 * The warning sound played instead of a station that is unavailable.
 */
interface UnavailableSound {
    /**
     * onComplete is the callback for when the warning has finished.
     */
    fun playWarning(onComplete: () -> Unit)
    fun stopWarning()
    fun release()
}
