/*
 * Holds one burst of volume changes: the time it began and the volume at its start and end.
 */
package com.garlano.ituner.usecases.volume

import java.util.Date

internal data class VolumeChange(
    val startDate: Date,
    val startVolume: Float,
    val endVolume: Float
) {
    companion object {
        fun startNow(initialVolume: Float): VolumeChange {
            return VolumeChange(Date(), initialVolume, initialVolume)
        }
    }
}
