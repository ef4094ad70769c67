/*
 * Reads and changes the user's favorites and recently played items through the shared database
 * session, and builds short radio lists for home screens. Writes go through the query helpers'
 * AndSync variants, which take the application context as well as the session. Reads load the rows
 * first and then sort them in memory. The context and session are getters fetched from the
 * application singleton on each use, and the two comparators are built lazily on the first sort.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries

class UserContentRepository {

    /**
     * Sorts higher userPreference first and breaks ties by newer timestamp, so entries (2, t=5),
     * (5, t=1) and (2, t=9) sort as (5, t=1), (2, t=9), (2, t=5).
     */
    private val sortByPreferenceAndTimestamp: Comparator<UserSelectedEntity> by lazy { compareByDescending<UserSelectedEntity> { it.userPreference }.thenByDescending { it.timestamp } }
    private val sortByTimestamp: Comparator<UserSelectedEntity> by lazy { compareByDescending { it.timestamp } }

    private val context: MyApplication get()  = MyApplication.getInstance()
    private val session get() = MyApplication.getInstance().daoSession

    fun changeFavorites(toDelete: List<Long>, toAdd: List<UserSelectedEntity>) =
        UserSelectedEntityQueries.changeFavoritesAndSync(
            appContext = context,
            session = session,
            toDelete = toDelete,
            toAdd = toAdd,
        )

    fun createRecent(userSelectable: UserSelectable) =
        UserSelectedEntityQueries.createRecentAndSync(
            appContext = context,
            session = session,
            userSelectable = userSelectable,
        )

    fun getFavorites(): List<UserSelectedEntity> {
        return UserSelectedEntityQueries
            .getAllFavorites(session)
            .sortedWith(sortByPreferenceAndTimestamp)
    }

    fun getFirstRecent() = UserSelectedEntityQueries.getFirstRecent(session)

    fun getFirstRecentRadio() = UserSelectedEntityQueries.getFirstRecent(session, listOf(UserSelectedEntity.MediaType.RADIO))

    fun getRecents(): List<UserSelectedEntity> {
        return UserSelectedEntityQueries
            .getAllRecent(session)
            .sortedWith(sortByTimestamp)
    }

    fun isFavorite(userSelectable: UserSelectable) =
        UserSelectedEntityQueries.isFavorite(
            session = session,
            userSelectable = userSelectable
        )

    fun isRecent(userSelectable: UserSelectable) =
        UserSelectedEntityQueries.isRecent(
            session = session,
            userSelectable = userSelectable
        )

    /**
     * Sets a fixed state rather than flipping it, unlike toggleFavorite below.
     */
    fun setIsFavorite(userSelectable: UserSelectable, isFavorite: Boolean) {
        if(isFavorite) UserSelectedEntityQueries.createFavoriteAndSync(
            appContext = context,
            session = session,
            userSelectable = userSelectable,
        )
        else UserSelectedEntityQueries.deleteFavoriteAndSync(
            appContext = context,
            session = session,
            userSelectable = userSelectable,
        )
    }

    fun toggleFavorite(userSelectable: UserSelectable) = UserSelectedEntityQueries.toggleAsFavoriteAndSync(
        appContext = context,
        session = session,
        userSelectable = userSelectable,
    )

    /** The stations of the server's popular home tab, in its order. */
    fun getRemotePopularRadios(count: Int): List<Radio> {
        // If no popular tab exists or it holds no radio items, ids is empty; podcast items in the
        // tab are dropped.
        val ids = context.homeTabsRepository.getTabWithType(HomeTabsRepository.TYPE_POPULAR_REGIONALS)?.items
            ?.filterIsInstance<HomeTabPlayableInfo.RadioData>()?.map { it.radioId }.orEmpty()
        // Trimming happens after the lookup, so count limits the stations returned, not the ids
        // requested. A count above the list size returns the whole list, and a negative count
        // makes take throw.
        return Radio.getAllForIdsSorted(session, ids).take(count)
    }

    /**
     * Filtering comes before take, so count counts radios only: with count 3, recents of radio,
     * podcast, radio, radio, radio give the first three radios.
     */
    fun getLastPlayedRadios(count: Int): List<UserSelectedEntity> = getRecents().filter { it.selectable is Radio }.take(count)

    fun getFavoriteRadios(count: Int): List<UserSelectedEntity> = getFavorites().filter { it.selectable is Radio }.take(count)
}
