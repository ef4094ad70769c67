package com.garlano.ituner.media.service2.dependencies.equalizer

/**
 * Tells the subscriber each equalizer preset the user picks in the settings.
 */
interface EqualizerPreferencesListener {
    /**
     * The callback receives the preset number; call unsubscribe to stop the calls.
     */
    fun subscribe(onPresetChanged: (Short) -> Unit)
    fun unsubscribe()
}
