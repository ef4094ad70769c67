/*
 * Adapts the framework's audio focus API to AudioFocusManager. requestFocus stores the caller's
 * listener and asks for full focus on the music stream, and one framework listener maps later
 * focus changes onto that stored listener.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

import android.content.Context
import android.media.AudioManager
import android.util.Log

class AudioFocusManagerImpl(context: Context) : AudioFocusManager {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var externalListener: AudioFocusManager.OnFocusListener? = null

    private val frameworkListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Log.d(TAG, "on focus gained => $focusChange")
                externalListener?.onFocusGained()
            }
            // Every loss kind, including transient and duckable ones, is reported the same way;
            // any other change code is ignored.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Log.d(TAG, "on focus lost => $focusChange")
                externalListener?.onFocusLost()
            }
        }
    }

    override fun requestFocus(listener: AudioFocusManager.OnFocusListener): Boolean {
        Log.d(TAG, "requested focus")
        externalListener = listener
        // True only for an immediate grant; any other result returns false.
        return audioManager.requestAudioFocus(frameworkListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus() {
        Log.d(TAG, "abandoned focus")
        audioManager.abandonAudioFocus(frameworkListener)
    }
}
