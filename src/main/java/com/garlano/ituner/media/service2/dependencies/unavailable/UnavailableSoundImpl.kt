/*
 * Plays a bundled warning clip once through a shared MediaPlayer, and lets callers stop it or free
 * the player. Every method locks the same object, so a play, stop or release never overlaps
 * another on the player field.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

private val TAG: String = UnavailableSoundImpl::class.java.simpleName

class UnavailableSoundImpl(private val context: Context) : UnavailableSound {

    private val stateLock: Any = Any()

    private var mediaPlayer: MediaPlayer? = null

    override fun playWarning(onComplete: () -> Unit) {
        synchronized(stateLock) {
            // Any earlier player is freed before a new one is built, so repeated warnings don't
            // leave old players alive.
            mediaPlayer?.release()
            val afd = context.assets.openFd("station_not_available.mp3")
            try {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.apply {
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    isLooping = false
                    // onComplete fires only when playback ends; a failure caught below is just
                    // logged and never calls it.
                    setOnCompletionListener { onComplete() }
                    prepare()
                    start()
                }
            } catch (e: IOException) {
                Log.d(TAG, "Error playing the unavailable sound")
            }
        }
    }

    override fun stopWarning() {
        synchronized(stateLock) {
            try {
                mediaPlayer?.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    override fun release() {
        synchronized(stateLock) {
            mediaPlayer?.release()
            // Clearing the field lets a later playWarning start from a fresh player.
            mediaPlayer = null
        }
    }

}
