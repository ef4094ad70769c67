package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.hometabs.HomeTabInfo

/** The home tab of recommendations, when the server sends one. */
fun HomeTabInfo.discoverTabPredicate(): Boolean = type == "DISCOVER"
