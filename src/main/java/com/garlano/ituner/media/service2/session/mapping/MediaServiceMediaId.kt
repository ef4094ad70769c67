package com.garlano.ituner.media.service2.session.mapping

/**
 * MediaId used to uniquely identify a playable media item.
 */
sealed class MediaServiceMediaId {

    /**
     * Converts this MediaId to its String form used with the media session.
     */
    abstract fun toMediaSessionId(): String

    /**
     * Radio MediaId.
     *
     * @property radioId ID of the radio.
     */
    data class RadioId(val radioId: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String {
            return "$MEDIA_TYPE_RADIO$radioId"
        }
    }

    /**
     * Podcast episode MediaId.
     *
     * @property episodeId ID of the episode.
     * @property podcastId ID of the podcast.
     */
    data class PodcastEpisodeId(val episodeId: Long, val podcastId: Long) : MediaServiceMediaId() {

        /**
         * Example: PodcastEpisodeId(12, 7) becomes "PodcastEpisode:12/Podcast:7", which
         * fromMediaId splits back at the '/'.
         */
        override fun toMediaSessionId(): String {
            return "$MEDIA_TYPE_PODCAST_EPISODE$episodeId/$MEDIA_TYPE_PODCAST$podcastId"
        }
    }

    /**
     * Compares by the session string form, so a null or differently formatted string never
     * matches.
     */
    fun equalsMediaId(other: String?): Boolean {
        return toMediaSessionId() == other
    }

    companion object {
        // Prefix used to identify a radio MediaId
        private const val MEDIA_TYPE_RADIO = "Radio:"

        // Prefix used to identify a podcast episode MediaId
        private const val MEDIA_TYPE_PODCAST_EPISODE = "PodcastEpisode:"
        /**
         * The podcast prefix is only read after the '/', so it never competes with the two
         * prefixes checked in fromMediaId.
         */
        private const val MEDIA_TYPE_PODCAST = "Podcast:"

        /**
         * Converts a String MediaId from the media session back to a MediaId, or null if it can't be parsed.
         */
        @JvmStatic
        fun fromMediaId(mediaId: String?): MediaServiceMediaId? {
            if (mediaId == null) {
                return null
            }

            return when {
                mediaId.startsWith(MEDIA_TYPE_RADIO) -> {
                    // A missing or non-numeric id after the prefix, such as "Radio:abc", gives
                    // null rather than a RadioId.
                    val id = mediaId.substringAfter(MEDIA_TYPE_RADIO).toLongOrNull()
                    id?.let { RadioId(id) }
                }

                mediaId.startsWith(MEDIA_TYPE_PODCAST_EPISODE) -> {
                    // Format: "PodcastEpisode:<episodeId>/Podcast:<podcastId>"
                    val parts = mediaId.split('/')
                    val episodeIdPart = parts[0]
                    // Only the first two '/'-separated pieces are read; an episode id with no '/'
                    // has no second piece, so the result is null.
                    val podcastIdPart = parts.getOrNull(1) ?: return null

                    val episodeId = episodeIdPart.substringAfter(MEDIA_TYPE_PODCAST_EPISODE).toLongOrNull()
                    val podcastId = podcastIdPart.substringAfter(MEDIA_TYPE_PODCAST).toLongOrNull()

                    // A PodcastEpisodeId is built only when both ids parse; otherwise the result
                    // is null.
                    episodeId?.let {
                        podcastId?.let {
                            PodcastEpisodeId(episodeId, podcastId)
                        }
                    }
                }

                else -> null
            }
        }
    }
}
