/*
 * Tracks one network's interstitial load through NOT_LOADED, LOADING, LOADED and LOAD_ERROR.
 * setLoading starts an attempt, and setSuccess or setError settle it. destroy returns the request
 * to NOT_LOADED. The attempt count and timestamps feed the wrapper's retry, throttle and staleness
 * checks.
 */
package com.garlano.coreprovider.ads.interstitials

internal class RequestInfo(
    val networkNickname: String,
) {
    // Current interstitial state
    var state: RequestState = RequestState.NOT_LOADED
        private set

    // Current interstitial handle
    var interstitial: InterstitialBase? = null
        private set

    // Keep track of server ranking on this network
    var priority: Int = 0
        private set

    // Load attempts since the last success
    var loadAttempts: Int = 0
        private set

    /**
     * Not cleared by destroy, so the five-minute throttle measures from the last load start.
     */
    var loadingTimestamp: Long = 0
        private set

    var successTimestamp: Long? = null
        private set

    /**
     * Releases the network ad, and resets the attempt count, so the retry budget starts again.
     */
    fun destroy() {
        interstitial?.destroy()
        interstitial = null
        loadAttempts = 0
        state = RequestState.NOT_LOADED
        priority = 0
        successTimestamp = null
    }

    val isLoading: Boolean
        get() = interstitial != null && state == RequestState.LOADING

    val isNotLoaded: Boolean
        get() = state == RequestState.NOT_LOADED

    val isReady: Boolean
        get() = interstitial != null && state == RequestState.LOADED

    /**
     * Keeps the handle and attempt count, so each failure adds to loadAttempts through the next
     * setLoading.
     */
    fun setError() {
        state = RequestState.LOAD_ERROR
        successTimestamp = null
    }

    fun setLoading(
        requestBase: InterstitialBase,
        priority: Int,
    ) {
        state = RequestState.LOADING
        loadAttempts += 1
        this.priority = priority
        interstitial = requestBase
        loadingTimestamp = System.currentTimeMillis()
        successTimestamp = null
    }

    fun setSuccess(timestamp: Long) {
        state = RequestState.LOADED
        successTimestamp = timestamp
        loadAttempts = 0
    }

    override fun toString(): String {
        return "RequestInfo(interstitial=$interstitial, priority=$priority, state=$state, loadAttempts=$loadAttempts, loading=$loadingTimestamp, success=$successTimestamp)"
    }

    /**
     * The instance itself serves as the Handler token, so removing callbacks cancels only this
     * request's retries.
     */
    val handlerToken: Any
        get() = this
}
