/*
 * Holds one home tab's display name, type tag and ordered playable items.
 */
package com.garlano.ituner.repositories.hometabs

data class HomeTabInfo(
    val name: String,
    val type: String,
    val items: List<HomeTabPlayableInfo>
)
