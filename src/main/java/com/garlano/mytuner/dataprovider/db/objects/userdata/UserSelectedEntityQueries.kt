package com.garlano.mytuner.dataprovider.db.objects.userdata

import android.content.Context
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity as DbUserSelectedEntity

/**
 * Favourites and recents as [UserSelectedEntity]s, over the rows of the database's
 * UserSelectedEntity. Favourite changes are queued for the API's next favourites sync.
 */
object UserSelectedEntityQueries {

    /**
     * Both media types, used when a caller wants favourites or recents of every type.
     */
    private val allTypes = UserSelectedEntity.MediaType.values().toList()

    private fun UserSelectedEntity.MediaType.toDb() = when (this) {
        UserSelectedEntity.MediaType.RADIO -> DbUserSelectedEntity.TYPE_RADIO
        UserSelectedEntity.MediaType.PODCAST -> DbUserSelectedEntity.TYPE_PODCAST
    }

    /**
     * Newest first; rows whose item is no longer in the database are left out.
     */
    private fun getAll(session: DaoSession, subtype: Int, types: List<UserSelectedEntity.MediaType>): List<UserSelectedEntity> {
        // Any subtype other than SUBTYPE_FAVORITE is reported as RECENT.
        val userType = if (subtype == DbUserSelectedEntity.SUBTYPE_FAVORITE) UserSelectedEntity.UserType.FAVORITE else UserSelectedEntity.UserType.RECENT
        return DbUserSelectedEntity.getAll(session, subtype, types.map { it.toDb() }.toIntArray()).mapNotNull { row ->
            row.getObject(session)?.let { UserSelectedEntity(it, row.timestamp, 0, userType) }
        }
    }

    fun getAllFavorites(session: DaoSession) = getAll(session, DbUserSelectedEntity.SUBTYPE_FAVORITE, allTypes)

    fun getAllRecent(session: DaoSession) = getAll(session, DbUserSelectedEntity.SUBTYPE_RECENT, allTypes)

    /**
     * Relies on getAll's newest-first order: this is the latest recent of the given types, or null
     * when there is none.
     */
    fun getFirstRecent(session: DaoSession, types: List<UserSelectedEntity.MediaType> = allTypes): UserSelectedEntity? =
        getAll(session, DbUserSelectedEntity.SUBTYPE_RECENT, types).firstOrNull()

    fun isFavorite(session: DaoSession, userSelectable: UserSelectable) = DbUserSelectedEntity.isFavorite(session, userSelectable)

    fun isRecent(session: DaoSession, userSelectable: UserSelectable) = DbUserSelectedEntity.isRecent(session, userSelectable)

    fun createRecentAndSync(appContext: Context, session: DaoSession, userSelectable: UserSelectable) =
        DbUserSelectedEntity.createRecent(appContext, session, userSelectable)

    fun createFavoriteAndSync(appContext: Context, session: DaoSession, userSelectable: UserSelectable) =
        DbUserSelectedEntity.createFavoriteAndSync(appContext, session, null, userSelectable)

    fun deleteFavoriteAndSync(appContext: Context, session: DaoSession, userSelectable: UserSelectable) =
        DbUserSelectedEntity.deleteFavoriteAndSync(appContext, session, null, userSelectable)

    fun toggleAsFavoriteAndSync(appContext: Context, session: DaoSession, userSelectable: UserSelectable) =
        DbUserSelectedEntity.toggleAsFavoriteAndSync(appContext, session, null, userSelectable)

    /**
     * Removes the favourites with the ids in toDelete and stores toAdd with their own timestamps.
     */
    fun changeFavoritesAndSync(appContext: Context, session: DaoSession, toDelete: List<Long>, toAdd: List<UserSelectedEntity>) {
        // Favourites are matched by their selectable's objectId, and ids in toDelete that match no
        // favourite are skipped. Deletions run before additions, so an id in both lists ends up a
        // favourite.
        getAllFavorites(session).filter { it.selectable.objectId in toDelete }.forEach {
            deleteFavoriteAndSync(appContext, session, it.selectable)
        }
        toAdd.forEach {
            // The stored row and the API call both carry the entity's own timestamp, so the
            // newest-first order of the added favourites is kept.
            DbUserSelectedEntity.createFavorite(appContext, session, it.selectable, it.timestamp)
            API.addFavorite(session, null, it.selectable, it.timestamp)
        }
    }
}
