package com.garlano.ituner.media.service2.session.mapping

/**
 * Simple data class that holds the information needed to display a playable media item.
 */
data class MediaServiceDisplayPlayable(
    val mediaId: MediaServiceMediaId,
    val title: String,
    val subtitle: String,
    val artworkUrl: String
)
