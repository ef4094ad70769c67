/*
 * Records and reads volume-change events through the greenDAO session: reportEvent builds and
 * inserts a row, getAll loads every row and maps it to the read-only Event, and deleteAll clears
 * the table.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppVolumeChangeEvent
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers
import java.util.Date

object AppVolumeChange {
    data class Event(
        val id: Long,
        val startDate: String,
        val startVolume: Float,
        val endVolume: Float
    )

    @JvmStatic
    fun getAll(session: DaoSession): List<Event> =
            session.gdaoAppVolumeChangeEventDao.loadAll().map { it.toDomain() }

    @JvmStatic
    fun deleteAll(session: DaoSession) = session.gdaoAppVolumeChangeEventDao.deleteAll()

    @JvmStatic
    fun reportEvent(session: DaoSession, date: Date, startVolume: Float, endVolume: Float) {
        val event = GDAOAppVolumeChangeEvent()
        // The date is stored as formatted text, so Event.startDate later returns that string
        // rather than a Date.
        event.start_date = DateTimeHelpers.formatDateToServer(date)
        event.start_volume = startVolume
        event.end_volume = endVolume
        session.gdaoAppVolumeChangeEventDao.insert(event)
    }

    /**
     * Fields are passed by position, so their order must match Event's constructor parameters.
     */
    private fun GDAOAppVolumeChangeEvent.toDomain() =
            Event(
                id,
                start_date,
                start_volume,
                end_volume
            )
}
