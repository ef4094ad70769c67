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

    /**
     * The same answer whenever it was asked for, so a poll that finds the song still playing is
     * no new song (RxMasterMetadataObservable's distinctUntilChanged) and the song keeps the date
     * it was first heard.
     */
    override fun equals(other: Any?) = other is MetadataResponse && fields() == other.fields()

    /**
     * Built from the same list as equals, so equal answers hash alike.
     */
    override fun hashCode() = fields().hashCode()

    private fun fields() = listOf(artist, song, artworkUrl, rawMetadata, itunesSongId, previewUrl, stationId)

    companion object {
        // No song and no raw title, so isEmpty is true; the station and date are kept.
        fun emptyResponse(stationId: String?, date: Date?) =
            MetadataResponse(null, null, null, null, null, null, stationId, date)
    }
}

/**
 * Drops the song id, preview URL, station and request date.
 */
fun toMusicMetadata(response: MetadataResponse) =
    MusicMetadata(response.artist, response.song, response.artworkUrl, response.rawMetadata)
