/*
 * provideRepository returns the same FakeGamesRepository2 object on every call, and that object's
 * methods do nothing.
 */
package com.garlano.gamesapi

import android.app.Application
import com.garlano.gamesapi.repository.GamesRepository2

class GamesRepositoryFactory(
    application: Application,
    gamesFallbackTag: String,
    licenseKeyFabricAnswers: String,
    ioREnabled: Boolean = true
) {

    fun provideRepository(): GamesRepository2 {
        return FakeGamesRepository2
    }
}
