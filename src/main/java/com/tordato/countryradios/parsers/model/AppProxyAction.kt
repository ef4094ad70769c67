/*
 * Actions the app runs after launch. Radio and podcast actions carry either a numeric ID or a
 * website slug, plus an add-favorite flag.
 */
package com.tordato.countryradios.parsers.model

sealed interface AppProxyAction {
    object MenuPodcasts: AppProxyAction
    object MenuStationsOrLocals: AppProxyAction
    data class OpenHomeTab(val tabKey: String?): AppProxyAction
    data class PlayRadio(val eitherRadioID: Long?, val eitherWebsiteSlug: String?, val addFavorite: Boolean): AppProxyAction {
        /**
         * The numeric-ID form always leaves the slug null.
         */
        constructor(radioID: Long, addFavorite: Boolean): this(radioID, null, addFavorite)
    }
    data class ShowPodcastEpisodes(val eitherPodcastID: Long?, val eitherWebsiteSlug: String?, val addFavorite: Boolean): AppProxyAction {
        constructor(podcastID: Long, addFavorite: Boolean): this(podcastID, null, addFavorite)
    }
    object PresentBuyPro: AppProxyAction
}
