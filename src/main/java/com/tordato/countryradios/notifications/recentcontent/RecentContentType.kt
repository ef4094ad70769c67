package com.tordato.countryradios.notifications.recentcontent

/** What a shortcut of the suggestions notification opens. */
sealed class RecentContentType {
    /**
     * A radio shortcut carries the station id; the podcast shortcut needs none.
     */
    data class Radio(val radioId: Long) : RecentContentType()
    object Podcast : RecentContentType()
}
