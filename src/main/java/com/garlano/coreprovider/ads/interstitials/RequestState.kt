package com.garlano.coreprovider.ads.interstitials

/** Where a network's interstitial request stands (`RequestInfo.state`). */
internal enum class RequestState {
    NOT_LOADED,
    LOADING,
    LOADED,
    LOAD_ERROR,
}
