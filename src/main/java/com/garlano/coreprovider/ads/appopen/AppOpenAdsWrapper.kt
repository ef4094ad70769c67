/*
 * Loads and shows app-open ads through a waterfall over networks. loadAd copies the factory's
 * network order, fetchNewAd creates and loads the ad at the current index, and each load error
 * moves on to the next network until the list is used up. A state machine gates both loading and
 * showing, and the load and show listeners move it forward; a dismissal can start the next load.
 * Used-up waterfalls are restarted after a delay for some errors, up to a limit. Remote parameters
 * and a saved dismissal timestamp decide whether, and how often, ads appear on return from the
 * background.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.error.BaseLoadError
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.google.firebase.perf.metrics.Trace
import java.util.concurrent.TimeUnit
import kotlin.math.max
import timber.log.Timber

class AppOpenAdsWrapper constructor(
    private val factory: AppOpenAdsFactory,
    private val affectsInterstitials: Boolean,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdPreferencesUseCase,
    private val getSessionsCounter: () -> Int,
    private val application: Application,
    private val paidEventListener: AdsPaidEventListener,
    private val appOpenEvents: AppOpenEvents
) {
    val remoteParameters get() = parameters

    val isEnabled get() = isEnabledRemote

    enum class State { Idle, LoadingAd, WaterfallError, ReadyAd, ShowingAd, Destroyed }

    companion object {
        /**
         * Once restartAttempts reaches this, no delayed restart is posted, and showAdIfAvailable
         * takes it as the sign that retries are exhausted.
         */
        private const val MAX_RESTART_ATTEMPTS = 3
        private const val RESTART_DELAY_MS = 10_000L
    }

    /**
     * Set on load success and cleared on dismiss, on destroy and at the start of every fetch.
     */
    private var appOpen: AppOpenAdBase? = null

    private var restartAttempts = 0
    /**
     * Set each time loadAd starts a waterfall; showAdIfAvailable uses it to wait one hour before
     * it restarts a failed waterfall.
     */
    private var requestTime = 0L
    /**
     * Compared with liveTimeInHours by a strict check, so an ad loaded exactly 4 h ago is no
     * longer available.
     */
    private var loadSuccessTime = 0L

    /**
     * A loaded ad is only considered valid for four hours.
     */
    private val liveTimeInHours = 4L

    /**
     * Background spacing in showAdIfAvailable applies only after the first successful show.
     */
    private var displayedFirstAd = false
    private var isEnabledRemote: Boolean = true
    private var parameters: AppOpenRemoteParameters = AppOpenRemoteParameters.DEFAULT

    private var state: State = State.Idle

    /**
     * A snapshot of the factory's order, taken per waterfall; currentProvider indexes into it.
     */
    private var priorities = mutableListOf<String>()
    private var currentProvider: Int = -1

    /**
     * Bound to the looper of the constructing thread; the `!!` throws if that thread has no
     * looper.
     */
    private val restartHandler = Handler(Looper.myLooper()!!)

    private var currentTrace: Trace? = null
    /**
     * Stays true until the first success, so a trace is started for each network tried before the
     * first fill.
     */
    private var isFirstRequest: Boolean = true

    /**
     * The getter builds a new listener object on every access.
     */
    private val listener: AppOpenAdLoadListener
        get() {
            return object : AppOpenAdLoadListener {
                override fun onLoadError(error: BaseLoadError) {
                    // On error the trace is dropped without being stopped; the next network's
                    // fetch starts its own.
                    currentTrace = null
                    this@AppOpenAdsWrapper.onLoadError(error)
                }

                override fun onLoadSuccess(ad: AppOpenAdBase) {
                    if (isFirstRequest) {
                        isFirstRequest = false
                        currentTrace?.stop()
                        currentTrace = null
                    }

                    // Reset so that later failures get the full number of delayed restarts again.
                    restartAttempts = 0
                    appOpen = ad
                    loadSuccessTime = System.currentTimeMillis()
                    state = State.ReadyAd
                }
            }
        }

    private val showAdListener: AppOpenAdShowListener
        get() {
            return object : AppOpenAdShowListener {
                /**
                 * Idle lets the next loadAd call start a fresh waterfall.
                 */
                override fun onDismiss() {
                    appOpen = null
                    state = State.Idle

                    val timestamp = System.currentTimeMillis()
                    // Read back by showAdIfAvailable to space background ads.
                    adPreferences.setTimestampForLastAppOpenDismissed(timestamp)

                    // The next ad is loaded only when showing from background and multiple ads are
                    // enabled and the session counter has reached the threshold.
                    if (parameters.isEnabledShowOnResume &&
                        parameters.multipleAds &&
                        getSessionsCounter() >= parameters.showOnResumeAfterSession
                    ) {
                        loadAd()
                    }
                }

                override fun onShowSuccess() {
                    state = State.ShowingAd
                    displayedFirstAd = true
                    appOpenEvents.onShowSuccess()
                }

                override fun onShowFailed(reason: String) {
                    // State stays ReadyAd and the ad is kept, so a later call may try to show it
                    // again.
                    Timber.e(reason)
                }
            }
        }

    @Synchronized
    fun isShowing() = state == State.ShowingAd

    /**
     * Starts a new waterfall over the current network order, unless an ad is
     * already loading, ready or being shown.
     */
    @Synchronized
    fun loadAd() {
        if (!isEnabledRemote) {
            return
        }

        // Only Idle, or ReadyAd whose ad is unloaded or older than four hours, gets past this
        // check; WaterfallError must first be reset to Idle by a restart path.
        when (state) {
            State.ReadyAd -> {
                if (isAdAvailable()) {
                    return
                }
            }
            State.LoadingAd, State.WaterfallError, State.Destroyed, State.ShowingAd -> {
                return
            }
            State.Idle -> {}
        }

        priorities.clear()
        priorities.addAll(factory.currentNetworksOrder)
        // With an empty network order, currentProvider stays -1 and no waterfall is started.
        currentProvider = if (priorities.isEmpty()) -1 else 0
        if (priorities.isEmpty()) {
            return
        }
        // Drops any pending delayed restart so that it cannot start a second waterfall.
        restartHandler.removeCallbacksAndMessages(null)
        requestTime = System.currentTimeMillis()
        fetchNewAd()
    }

    @Synchronized
    fun onDestroy() {
        // Destroyed blocks loadAd and showing even if updateRemoteParameters later turns
        // isEnabledRemote back on.
        isEnabledRemote = false
        restartHandler.removeCallbacksAndMessages(null)
        appOpen = null
        state = State.Destroyed
    }

    private fun isAdAvailable(): Boolean {
        return appOpen?.isAdLoaded() == true && isRequestStillValid(liveTimeInHours)
    }

    private fun isRequestStillValid(timeInHours: Long): Boolean {
        val now = System.currentTimeMillis()
        return (now - loadSuccessTime) < TimeUnit.HOURS.toMillis(timeInHours)
    }

    /**
     * Expects currentProvider to be a valid index into priorities.
     */
    private fun fetchNewAd() {
        appOpen = null
        if (!isEnabledRemote) {
            state = State.Idle
            return
        }

        state = State.LoadingAd

        val name = priorities[currentProvider]
        try {
            val ad = factory.create(name)

            if (isFirstRequest) {
                currentTrace = Trace.create("APP_OPEN_FIRST_SUCCESS_$name").apply {
                    start()
                }
             }

            // The result arrives later through listener, not through a return value.
            ad.load(
                application = application,
                shouldLoadWithNoConsent = adsConsent.flagNonPersonalizedAds(),
                loadListener = listener,
                paidEventListener = paidEventListener
            )
        } catch (e: Throwable) {
            Timber.d("Error loading network " + name + " => " + e)
            onLoadError(BaseLoadError.EXCEPTION_BEFORE_LOAD)
        }
    }

    private fun onLoadError(error: BaseLoadError) {
        Timber.e("Error loading app open ad: " + error)
        // Pre-increment: with 3 networks, an error at index 2 makes it 3, which is not < 3, so the
        // waterfall stops.
        if (++currentProvider < priorities.size) {
            fetchNewAd()
        } else {
            Timber.w("Reached end of app open ads queue")
            state = State.WaterfallError
            restartWaterfallWithDelay(error)
        }
    }

    private fun restartWaterfallWithDelay(error: BaseLoadError) {
        when (error) {
            // These errors set attempts to the maximum, so no delayed restart is posted; only the
            // one-hour path in showAdIfAvailable can restart.
            BaseLoadError.NO_FILL -> {
                // No retry: the attempts are set to the maximum
                restartAttempts = MAX_RESTART_ATTEMPTS
                Timber.d("Will not retry App Open (error = $error)")
            }
            BaseLoadError.EXCEPTION_BEFORE_LOAD, BaseLoadError.INVALID_REQUEST -> {
                restartAttempts = MAX_RESTART_ATTEMPTS
                Timber.d("Will not retry App Open (error = $error)")
            }
            else -> {
                // With a maximum of 3, attempts go 0→1 and 1→2, each posting a restart 10 s later;
                // 2→3 stops and leaves the state in WaterfallError.
                if (++restartAttempts >= MAX_RESTART_ATTEMPTS) {
                    Timber.d("Reached maximum restart attempts")
                    return
                }
                restartHandler.removeCallbacksAndMessages(null)
                restartHandler.postDelayed(
                    {
                        // Checked again because the component may have been turned off or
                        // destroyed during the delay.
                        if (isEnabledRemote) {
                            synchronized(this) {
                                appOpen?.destroy()
                                // Reset to Idle because loadAd refuses to start from
                                // WaterfallError.
                                state = State.Idle
                                loadSuccessTime = 0L
                                loadAd()
                            }
                        }
                    },
                    RESTART_DELAY_MS
                )
            }
        }
    }

    /**
     * Requests coming from the background also have to respect the remote
     * spacing between background ads.
     */
    @Synchronized
    fun showAdIfAvailable(activity: Activity, fromBackground: Boolean): Boolean {
        if (!isEnabledRemote) {
            Timber.d("Component disabled, ignoring show() request")
            return false
        }

        when (state) {
            State.LoadingAd, State.Idle, State.ShowingAd -> return false
            State.WaterfallError -> {
                if (parameters.isEnabledShowOnResume && parameters.multipleAds) {
                    val attemptedRequests = restartAttempts >= MAX_RESTART_ATTEMPTS
                    // Restarts only after retries are exhausted; toHours truncates, so 59 minutes
                    // counts as recent and 60 minutes does not. The call itself still returns
                    // false.
                    if (attemptedRequests && requestTime != 0L) {
                        val now = System.currentTimeMillis()
                        val waterfallRecentlyAttempted = TimeUnit.MILLISECONDS.toHours(now - requestTime) < 1
                        if (!waterfallRecentlyAttempted) {
                            state = State.Idle
                            restartAttempts = 0
                            loadAd()
                        }
                    }
                    return false
                }
                return false
            }
            State.Destroyed -> return false
            State.ReadyAd -> {}
        }

        // Spacing applies only to background requests after an ad has been displayed; without
        // multipleAds no further background ad is shown.
        if (fromBackground && parameters.isEnabledShowOnResume && displayedFirstAd) {
            if (!parameters.multipleAds) {
                return false
            }

            var lastClosedTimestamp = adPreferences.getTimestampForLastAppOpenDismissed()
            // The later of the two dismissal times counts, so an interstitial also restarts the
            // wait.
            if (affectsInterstitials) {
                val lastFullScreenTimestamp = adPreferences.getTimestampForLastInterstitialDismissed()
                lastClosedTimestamp = max(lastClosedTimestamp, lastFullScreenTimestamp)
            }

            // Respect minutes between background app open ads
            val timeSinceLastClosed = System.currentTimeMillis() - lastClosedTimestamp
            // A zero timestamp means nothing was dismissed yet. Integer division: with 10 minutes
            // set, 9 min 59 s gives 9 and is blocked.
            if (lastClosedTimestamp != 0L && (timeSinceLastClosed / 60000L) < parameters.minutesBetweenBackgroundAds) {
                Timber.d("Can't show app open, X minutes haven't passed yet")
                return false
            }
        }

        // Guards a ReadyAd state with no ad object.
        val ad = appOpen ?: return false

        Timber.d("About to show AppOpen ad for activity=$activity")
        return ad.show(activity, showAdListener)
    }

    /**
     * Not synchronized; it changes no state and starts no load, so new values take effect on the
     * next call that reads them.
     */
    fun updateRemoteParameters(isEnabledRemote: Boolean, parameters: AppOpenRemoteParameters) {
        this.isEnabledRemote = isEnabledRemote
        this.parameters = parameters
    }
}
