package com.garlano.ituner.media.player.equalizer

/**
 * An equalizer bound to one audio session: init on each new session id, release before the next.
 */
interface BaseEqualizer {
    fun init(audioSession: Int)
    fun changePreset(preset: Short)
    fun release()
}
