package com.garlano.ituner.usecases.playables.suggestions

/**
 * The remote config of the suggestions notification: its delay (-1: none set) and, for each of
 * its four places, the sources to try in order.
 */
data class SuggestionsRemoteData(
    val scheduleDelaySeconds: Int,
    val positions: List<List<ItemType>>,
) {
    /**
     * The objects compare by identity; CustomPlayable compares by id, so equal ids match.
     */
    sealed class ItemType {
        object Tops : ItemType()
        object Recent : ItemType()
        object Favorite : ItemType()
        object Recommended : ItemType()
        data class CustomPlayable(val id: Long) : ItemType()
    }
}
