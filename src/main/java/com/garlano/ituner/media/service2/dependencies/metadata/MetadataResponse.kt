package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.service2.session.MusicMetadata
import java.util.Date

/**
 * One now-playing answer for a station: the song as the look-up found it, the raw title it came
 * from, and when it was asked for.
 */
data class MetadataResponse(
    val artist: String?,
    val song: String?,
    val artworkUrl: String?,
    val rawMetadata: String?,
    val itunesSongId: Long?,
    val previewUrl: String?,
    val stationId: String?,
    val requestDate: Date?
) {
    /** Nothing known: no song and no raw title. */
    val isEmpty: Boolean
        get() = artist.isNullOrEmpty() && song.isNullOrEmpty() && rawMetadata.isNullOrEmpty()

    companion object {
        fun emptyResponse(stationId: String?, date: Date?) =
            MetadataResponse(null, null, null, null, null, null, stationId, date)
    }
}

fun toMusicMetadata(response: MetadataResponse) =
    MusicMetadata(response.artist, response.song, response.artworkUrl, response.rawMetadata)
