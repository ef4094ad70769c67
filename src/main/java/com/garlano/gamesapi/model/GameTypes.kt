package com.garlano.gamesapi.model

/**
 * These are the tabs passed to GamesRepository2.registerTopTabClick.
 */
enum class GameTopTabType { TOP_STATIONS, FAVORITES, NEAR_ME, RECENTS, CUSTOM }

/** No menu entry or playable is registered with the games module in this app yet. */
enum class GameBottomMenuType

/**
 * This enum has no constants either, so Kotlin callers cannot call registerPlayStarted until one
 * is added.
 */
enum class GamePlayableType
