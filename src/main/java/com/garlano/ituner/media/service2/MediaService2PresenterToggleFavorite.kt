/*
 * Flips the favourite state of a playable in the recent-favourites store and, when a receiver is
 * given, reports the new state back to it.
 */
package com.garlano.ituner.media.service2

import android.os.Bundle
import android.os.ResultReceiver
import com.garlano.mytuner.dataprovider.db.objects.Playable
import kotlinx.coroutines.withContext

internal suspend fun MediaService2Presenter.toggleCurrentFavorite(nonNullPlayable: Playable, cb: ResultReceiver?) {
    val isFavorite = recentFavoritesDatabase.toggleFavoriteSync(nonNullPlayable)
    cb?.let {
        // The result is sent from the main dispatcher with code 0, whatever the new state is.
        withContext(VIEW_DISPATCHER) {
            it.send(0, Bundle(1).apply {
                putBoolean(
                    "COMMAND_VALUE_TOGGLE_FAVORITE",
                    isFavorite
                )
            })
        }
    }
}
