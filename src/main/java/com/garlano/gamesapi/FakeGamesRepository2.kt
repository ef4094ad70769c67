/*
 * Meets the games repository contract without any effect. Click, search, interstitial and app
 * lifecycle calls are ignored, and play-start registration returns null. As a singleton object it
 * holds no state, so every caller shares the same inert instance.
 */
package com.garlano.gamesapi

import com.garlano.gamesapi.model.GameBottomMenuType
import com.garlano.gamesapi.model.GamePlayableType
import com.garlano.gamesapi.model.GameTopTabType
import com.garlano.gamesapi.repository.GamesRepository2
import com.garlano.gamesapi.repository.GamesStartedItem

object FakeGamesRepository2 : GamesRepository2 {
    override fun registerTopTabClick(type: GameTopTabType) {
        /* NO-OP */
    }

    override fun registerBottomMenuClick(type: GameBottomMenuType) {
        /* NO-OP */
    }

    override fun registerSearch(query: String) {
        /* NO-OP */
    }

    override suspend fun registerPlayStarted(
        gameId: Long,
        type: GamePlayableType,
        registerFs: Boolean,
        isOtherGameAlreadyOpen: Boolean
    ): GamesStartedItem? {
        // Returning null produces no GamesStartedItem, which registerPlayEnded requires, so no end
        // event can be paired with this start.
        return null
    }

    override suspend fun registerPlayEnded(
        item: GamesStartedItem,
        isOtherGameOpened: Boolean
    ) {
        /* NO-OP */
    }

    override suspend fun onAppBackgrounded() {
        /* NO-OP */
    }

    override suspend fun onAppForegrounded() {
        /* NO-OP */
    }

    override suspend fun onAppCreated() {
        /* NO-OP */
    }

    override fun registerInterstitial() {
        /* NO-OP */
    }
}
