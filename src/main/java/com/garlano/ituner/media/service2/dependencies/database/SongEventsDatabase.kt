package com.garlano.ituner.media.service2.dependencies.database

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent
import java.util.Date

/**
 * The songs heard on each radio, stored as [AppSongEvent]s; a song the look-up did not find has
 * id 0.
 */
interface SongEventsDatabase {
    /**
     * A default body, so every implementation shares this mapping: a null songId reaches
     * AppSongEvent.report as 0.
     */
    fun reportEvent(daoSession: DaoSession, radioId: Long, songId: Long?, rawMetadata: String?, idle: Boolean, date: Date?) =
        AppSongEvent.report(daoSession, radioId, songId ?: 0, rawMetadata, idle, date)
}
