package com.garlano.gamesapi.repository

import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType

/**
 * The games module's record of what the user does in the app (tabs, menu, searches, plays).
 */
interface GamesRepository2 {
    fun registerTopTabClick(type: GameTopTabType)
    /**
     * GameBottomMenuType has no constants, so Kotlin callers cannot pass a value yet.
     */
    fun registerBottomMenuClick(type: GameBottomMenuType)
    fun registerSearch(query: String)
    /**
     * Keep the returned item: registerPlayEnded takes it back to close the same play. Null leaves
     * nothing to end.
     */
    suspend fun registerPlayStarted(gameId: Long, type: GamePlayableType, registerFs: Boolean, isOtherGameAlreadyOpen: Boolean): GamesStartedItem?
    suspend fun registerPlayEnded(item: GamesStartedItem, isOtherGameOpened: Boolean)
    suspend fun onAppBackgrounded()
    suspend fun onAppForegrounded()
    suspend fun onAppCreated()
    fun registerInterstitial()
}
