/*
 * Wraps an Android Equalizer on one audio session. init creates the equalizer and applies the
 * preset stored in preferences. changePreset switches the preset, or turns the equalizer off.
 * release tears it down. Calls made before init, or after release, find equalizer null and do
 * nothing.
 */
package com.garlano.ituner.media.player.equalizer

import android.media.audiofx.Equalizer

import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.crashlytics.android.Crashlytics

class AndroidEqualizer : BaseEqualizer {

    private var equalizer: Equalizer? = null

    /**
     * The preference is stored as a string, and "-1" is the default when it is unset; a
     * non-numeric value makes toShort throw.
     */
    private val equalizerPreset: Short
        get() {
            val defaultEq = Preferences.getStringSetting(R.string.pref_key_eq, "-1")
            return defaultEq.toShort()
        }

    override fun changePreset(preset: Short) {
        if (equalizer == null) {
            return
        }

        // A preset of -1 disables the equalizer instead of selecting a preset; any other value is
        // applied and enables it.
        when (preset.toInt()) {
            -1 -> // None
                equalizer!!.enabled = false

            else -> {
                equalizer!!.usePreset(preset)
                equalizer!!.enabled = true
            }
        }
    }

    override fun init(audioSession: Int) {
        try {
            assert(equalizer == null)
            // The first argument is the effect priority, here 0.
            equalizer = Equalizer(0, audioSession)
            changePreset(equalizerPreset)
        } catch (ex: Exception) {
            // Any failure is only logged; if construction failed, equalizer stays null and later
            // preset changes are ignored.
            Crashlytics.logException(ex)
        }

    }

    override fun release() {
        if (equalizer != null) {
            equalizer!!.enabled = false
            equalizer!!.release()
        }
        // Cleared so that a later init can pass the assertion and create a fresh equalizer.
        equalizer = null
    }
}
