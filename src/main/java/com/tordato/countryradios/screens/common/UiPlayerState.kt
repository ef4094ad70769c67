/*
 * Snapshot of playback: whether playing, and the current Playable, or null.
 */
package com.tordato.countryradios.screens.common

import com.garlano.mytuner.dataprovider.db.objects.Playable

data class UiPlayerState(
    val isPlaying: Boolean,
    val currentPlayable: Playable?
)
