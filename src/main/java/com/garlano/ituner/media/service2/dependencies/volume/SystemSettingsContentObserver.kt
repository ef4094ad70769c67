/*
 * Watches system settings changes and reports music-stream volume changes to a listener as a
 * fraction of the stream maximum, plus a direction flag. The last seen level is read at
 * construction and updated after each report, so change notifications that leave the level
 * unchanged are dropped.
 */
package com.garlano.ituner.media.service2.dependencies.volume

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

class SystemSettingsContentObserver(
    handler: Handler,
    application: Application,
    private val listener: VolumeListener
) : ContentObserver(handler) {
    private val audioManager: AudioManager by lazy {
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    private var currentVolume = -1
    private val maxVolume = getMaxVolume()

    private fun getMaxVolume(): Float =
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()

    private fun getVolume() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    init {
        currentVolume = getVolume()
    }

    override fun onChange(selfChange: Boolean) {
        // For example, going from 7 to 8 with a maximum of 15 reports 0.533 with increase true.
        getVolume().takeIf { it != currentVolume }?.let {
            val increase = it > currentVolume
            listener.onVolumeChanged(it / maxVolume, increase)
            currentVolume = it
        }
    }

    interface VolumeListener {
        fun onVolumeChanged(normalizedVolume: Float, increase: Boolean)
    }
}
