/*
 * Loads one interstitial per network configuration from the factory in parallel and, when
 * showInterstitial is called, shows a ready one if the click and time rules allow it. If nothing
 * is ready yet but a load is in progress, the call's origin is stored in
 * loadingInterstitialOrigin, and the next load callback shows the ad or reports the failure.
 * Failed loads are retried through retryRequestHandler, using per-request tokens. onStart sets the
 * activity and running flag and preloads; onStop cancels retries and any pending show; onDestroy
 * discards every request. Callbacks and public entry points synchronize on this wrapper instance.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.format.DateUtils
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import java.util.concurrent.TimeUnit
import kotlin.math.max
import timber.log.Timber

class PriorityInterstitialWrapper(
    private val settingWaitForPremium: Boolean,
    private val appOpenAffectsInterstitials: Boolean,
    private val factory: InterstitialFactory,
    private val dynamicParameters: InterstitialDynamicParameters,
    private val adsConsent: AdsConsent,
    private val adPreferences: AdPreferencesUseCase,
    private val paidEventListener: AdsPaidEventListener,
    private val interstitialEvents: InterstitialEvents,
) : InterstitialBaseWrapper {

    private var activity: Activity? = null

    private val interstitials: List<RequestInfo>

    private var loadingInterstitialOrigin: InterstitialOrigin

    private var isRunning: Boolean = false

    private var checkTwoMinutesCap: Boolean = false

    private var isSessionFirstInterstitial: Boolean = true

    /**
     * Bound to the looper of the constructing thread; Looper.myLooper() is null off a looper
     * thread, so the !! makes construction fail there.
     */
    private val retryRequestHandler: Handler

    init {
        resetClickCount()
        // One request per factory configuration, in configuration order; the first one is treated
        // as premium.
        interstitials = buildRequests(factory)
        loadingInterstitialOrigin = InterstitialOrigin.None
        retryRequestHandler = Handler(Looper.myLooper()!!)
    }

    /**
     * Runs from load callbacks to fulfil a show that showInterstitial deferred; if the wrapper
     * stopped meanwhile, the show is reported as failed.
     */
    private fun automaticShow(
        rq: RequestInfo,
        origin: InterstitialOrigin,
    ) {
        if (!isRunning) {
            interstitialEvents.onShowFailed()
            return
        }
        show(rq, origin)
        loadingInterstitialOrigin = InterstitialOrigin.None
    }

    private fun buildListener(rq: RequestInfo): InterstitialListener {
        return object : InterstitialListener {
            override fun onLoadSuccess() {
                synchronized(this@PriorityInterstitialWrapper) {
                    activity ?: return
                    rq.setSuccess(System.currentTimeMillis())
                    Timber.d("Interstitial for \"${rq.networkNickname}\" loaded (priority=${rq.priority})")
                    // A value other than None means a showInterstitial call is waiting for a load
                    // to finish.
                    val orig = loadingInterstitialOrigin
                    if (orig != InterstitialOrigin.None) {
                        if (!settingWaitForPremium) {
                            automaticShow(rq, orig)
                        } else if (rq == premium) {
                            automaticShow(rq, orig)
                        }
                    }
                }
            }

            override fun onLoadError() {
                synchronized(this@PriorityInterstitialWrapper) {
                    activity ?: return
                    // Ignores errors for a request that is not loading, such as repeated
                    // callbacks, or an exception thrown before setLoading left the state
                    // unchanged, so these do not start extra retries.
                    if (rq.state != RequestState.LOADING) {
                        return
                    }
                    Timber.d("Interstitial for \"${rq.networkNickname}\" failed (attempts=${rq.loadAttempts})")
                    rq.setError()
                    retryInterstitial(rq)
                    val orig = loadingInterstitialOrigin
                    if (orig == InterstitialOrigin.None) {
                        return
                    }
                    // We are waiting for a failed network.
                    // If it was the premium one, fall back to the best ready network
                    if (settingWaitForPremium && rq == premium) {
                        val highestPriority = readyInterstitialWithHighestPriority
                        if (highestPriority != null) {
                            automaticShow(highestPriority, orig)
                            return
                        }
                        /* FALLTHROUGH */
                    }
                    // Any failure while a show is pending reports show failure, unless it was
                    // premium and another request is ready.
                    interstitialEvents.onShowFailed()
                }
            }

            override fun onDismiss() =
                synchronized(this@PriorityInterstitialWrapper) {
                    val timestamp: Long = System.currentTimeMillis()
                    // showInterstitial reads this timestamp to decide whether enough time has
                    // passed.
                    adPreferences.timestampForLastInterstitialDismissed = timestamp
                    checkTwoMinutesCap = true
                    // Forced reload, which destroys and reloads the ad just dismissed so the
                    // network has a fresh one.
                    fetchNewInterstitial(true, rq)
                }
        }
    }

    private fun buildRequests(factory: InterstitialFactory): List<RequestInfo> {
        val nicknames =
            factory.configurations
                .asSequence()
                .map { it.nickname }
                .toList()

        return nicknames
            .asSequence()
            .map { RequestInfo(it) }
            .toList()
    }

    /**
     * A network's priority comes from its position in the current order: index 0 gives 100, index
     * 2 gives 98. A nickname missing from the order gives null, and loadInterstitial skips it.
     */
    private fun calculatePriority(nickname: String): Int? {
        val order = factory.currentNetworksOrder
        val index = order.indexOf(nickname)
        return index
            .takeIf { it != -1 }
            ?.let { 100 - it }
    }

    private fun destroyAllRequests() {
        interstitials.forEach(RequestInfo::destroy)
    }

    private fun fetchAllInterstitials(forced: Boolean) {
        if (forced) {
            // A forced reload cancels every pending retry so the timed retries do not load a
            // second time.
            retryRequestHandler.removeCallbacksAndMessages(null)
        }
        interstitials.forEach { fetchNewInterstitial(forced, it) }
    }

    // Also acts as retry
    private fun fetchNewInterstitial(
        actionIsForced: Boolean,
        rq: RequestInfo,
    ) {
        val activity = activity ?: return
        val now = System.currentTimeMillis()
        // Without force, the current state decides. NOT_LOADED is reset and loaded. LOADING is
        // left alone. LOAD_ERROR below MAX_LOAD_ATTEMPTS loads again and keeps counting attempts.
        // At the limit it waits 5 minutes after the last load start, then resets the count. LOADED
        // reloads only once the ad is an hour old.
        if (actionIsForced) {
            rq.destroy()
        } else {
            when (rq.state) {
                RequestState.NOT_LOADED -> rq.destroy()
                RequestState.LOADING -> return
                RequestState.LOAD_ERROR ->
                    if (rq.loadAttempts < MAX_LOAD_ATTEMPTS) {
                        /* FALLTHROUGH */
                    } else {
                        val delta = now - rq.loadingTimestamp
                        val deltaMinutes = TimeUnit.MILLISECONDS.toMinutes(delta)
                        if (deltaMinutes < 5) {
                            Timber.d("Throttled interstitial request (${rq.networkNickname}) from LOAD_ERROR")
                            return
                        }
                        rq.destroy()
                    }
                RequestState.LOADED -> {
                    val isStale = checkIsStale(now, rq.successTimestamp!!)
                    if (isStale) {
                        /* FALLTHROUGH */
                    } else {
                        return
                    }
                }
            }
        }
        // Drops this request's scheduled retry so it cannot run as well as this load.
        retryRequestHandler.removeCallbacksAndMessages(rq.handlerToken)
        val listener = buildListener(rq)
        loadInterstitial(activity, rq, listener)
    }

    private fun printInterstitialRules(deftTimestamp: Long) {
        val zappingClickCountNeeded: Int = dynamicParameters.clicksNeededForZappingInterstitial
        val interstitialsSeparation: Long = dynamicParameters.fixedTimeBetweenInterstitialsMillis
        val clickCount: Int = adPreferences.zappingClickCount
        val lastInterstitialTimestamp: Long = adPreferences.timestampForLastInterstitialDismissed
        val clicksLeft: Int = max(0, zappingClickCountNeeded - clickCount)
        // Milliseconds until the separation expires, clamped at zero, in seconds. For example,
        // dismissed at 1,000,000 with separation 120,000 and now 1,060,000 gives 60. -1 means
        // nothing was dismissed yet.
        val secondsLeft: Long =
            if (lastInterstitialTimestamp == -1L) {
                Long.MAX_VALUE
            } else {
                (lastInterstitialTimestamp - deftTimestamp + interstitialsSeparation)
                    .coerceAtLeast(0L) / 1000
            }

        if (isSessionFirstInterstitial) {
            Timber.d("Next interstitial at: now (session just started)")
        } else {
            val clicksAndTimeOperator: String = getClicksAndTimeOperator()
            Timber.d("Next interstitial at: $clicksLeft clicks left $clicksAndTimeOperator $secondsLeft seconds left")
        }
    }

    private fun checkIsStale(
        now: Long,
        successTimestamp: Long,
    ): Boolean {
        val delta = now - successTimestamp
        val isStale = delta >= DateUtils.HOUR_IN_MILLIS
        return isStale
    }

    private fun getClicksAndTimeOperator(): String {
        val combinationRule: InterstitialsCombinationRule =
            dynamicParameters.clicksAndTimeCombination

        val operator = when (combinationRule) {
            InterstitialsCombinationRule.OR -> "OR"
            InterstitialsCombinationRule.AND -> "AND"
        }

        return operator
    }

    private val premium: RequestInfo
        get() = interstitials.first()

    /**
     * maxByOrNull returns the first of equal priorities, so ties go to the earlier configuration.
     */
    private val readyInterstitialWithHighestPriority: RequestInfo?
        get() = interstitials
            .asSequence()
            .filter(RequestInfo::isReady)
            .maxByOrNull(RequestInfo::priority)

    private fun incrementAndGetClickCount(): Int {
        val newValue: Int = adPreferences.zappingClickCount + 1
        adPreferences.zappingClickCount = newValue
        return newValue
    }

    private fun isAnyRequestLoading(): Boolean {
        return interstitials.any { it.isLoading }
    }

    private fun loadInterstitial(
        activity: Activity,
        rq: RequestInfo,
        listener: InterstitialListener,
    ) {
        // Returns without touching the request state or calling the listener, both when stopped
        // and when the network has no priority.
        if (!isRunning) {
            return
        }

        val nickname = rq.networkNickname
        val priority = calculatePriority(nickname)
            ?: return
        Timber.d("Loading interstitial for \"$nickname\" (priority=$priority)")
        try {
            val requestConfig: InterstitialBase =
                factory.createInterstitial(nickname)
            requestConfig.load(
                activity,
                adsConsent.flagNonPersonalizedAds(),
                listener,
                paidEventListener,
                "parallel",
            )
            // Marked loading only after load() returns, so an exception thrown earlier leaves the
            // state unchanged for onLoadError's guard.
            rq.setLoading(requestConfig, priority)
        } catch (e: Exception) {
            Timber.e(e, "Error when loading interstitial for \"$nickname\"")
            listener.onLoadError()
        }
    }

    /**
     * A missing (-1) or future first-launch timestamp allows ads immediately. Otherwise enough
     * time must have passed: with a 300,000 ms delay and 200,000 ms elapsed, this returns false.
     */
    private fun reachedActivationForFirstInterstitial(now: Long): Boolean {
        val firstLaunchTimestamp = adPreferences.firstLaunchTimestamp
        if (firstLaunchTimestamp == -1L) {
            return true
        }
        if (firstLaunchTimestamp > now) {
            return true
        }

        val timePassedSinceFirstLaunch = now - firstLaunchTimestamp
        val firstInterstitialDelay = dynamicParameters.timeToFirstInterstitialMillis
        val timedOut: Boolean = timePassedSinceFirstLaunch < firstInterstitialDelay
        return !timedOut
    }

    private fun resetClickCount() {
        adPreferences.zappingClickCount = 0
    }

    /**
     * Delay grows with attempts counted by setLoading: after the first failure (1) 3 s, after the
     * second (2) 10 s, after the third (3) no more retries. Retries call loadInterstitial
     * directly, skipping fetchNewInterstitial's state checks.
     */
    private fun retryInterstitial(rq: RequestInfo) {
        val activity = activity ?: return

        val listener = buildListener(rq)
        val attempts = rq.loadAttempts

        val delay: Long =
            when {
                attempts <= 1 -> {
                    3000L
                }
                attempts < MAX_LOAD_ATTEMPTS -> {
                    10000L
                }
                else -> {
                    Timber.d("Stopped retrying interstitial \"${rq.networkNickname}\" at loadAttempts=$attempts.")
                    return
                }
            }
        // postAtTime uses the uptime clock, so the threshold must be based on
        // SystemClock.uptimeMillis rather than wall time.
        val threshold = SystemClock.uptimeMillis() + delay
        retryRequestHandler.postAtTime(
            {
                loadInterstitial(activity, rq, listener)
            },
            rq.handlerToken,
            threshold,
        )
    }

    private fun show(
        rq: RequestInfo,
        origin: InterstitialOrigin,
    ) {
        if (!isRunning) {
            return
        }

        val activity = activity ?: return

        // Callers pass only requests found ready, so the handle is set here.
        val itt: InterstitialBase = rq.interstitial!!
        val showed = itt.show(activity)
        if (showed) {
            isSessionFirstInterstitial = false
            resetClickCount()
            Timber.d("Showing interstitial! (name=${rq.networkNickname}, origin=$origin, priority=${rq.priority})")
            // Posted to the main looper so listeners receive the event there whatever thread the
            // show ran on.
            Handler(Looper.getMainLooper()).post {
                interstitialEvents.onDisplayed()
            }
        } else {
            // If the network refuses to show, the request is reloaded by force.
            fetchNewInterstitial(true, rq)
        }
    }

    /**
     * True once the first-interstitial delay after first launch has passed.
     */
    @Synchronized
    override fun canLoadInterstitials(): Boolean {
        val now = System.currentTimeMillis()
        val mayLoadFirstInterstitial = reachedActivationForFirstInterstitial(now)
        return mayLoadFirstInterstitial
    }

    override fun onAppOpenDisplayed() {
        if (appOpenAffectsInterstitials) {
            Timber.d("Cancelling session first interstitial")
            isSessionFirstInterstitial = false
            adPreferences.resetInterstitialRules(1)
        }
    }

    @Synchronized
    override fun onCreate() {
        // Stays stopped until onStart supplies an activity.
        isRunning = false
    }

    @Synchronized
    override fun onDestroy() {
        destroyAllRequests()
        retryRequestHandler.removeCallbacksAndMessages(null)
        loadingInterstitialOrigin = InterstitialOrigin.None
        isRunning = false
        // The next start begins a new session, whose first show bypasses the click and time rule.
        isSessionFirstInterstitial = true
    }

    @Synchronized
    override fun onStart(activity: Activity) {
        this.activity = activity
        isRunning = true
        checkTwoMinutesCap = false
        loadingInterstitialOrigin = InterstitialOrigin.None

        // Let preload the interstitial if we can
        // so they are ready to be shown in near future
        val canLoad = canLoadInterstitials()
        if (!canLoad) {
            val msg =
                "Ignoring preload request. User hasn't reached condition \"time to first interstitial\""
            Timber.d(msg)
            return
        }
        interstitialEvents.onLoadStart()
        fetchAllInterstitials(false)
    }

    @Synchronized
    override fun onStop() {
        // Loaded ads are kept; only scheduled retries and any pending show are dropped.
        retryRequestHandler.removeCallbacksAndMessages(null)
        loadingInterstitialOrigin = InterstitialOrigin.None
        isRunning = false
        checkTwoMinutesCap = false
    }

    @Synchronized
    override fun showInterstitial() {
        activity ?: run {
            // User is not in foreground
            return
        }
        if (!isRunning) {
            // Service is not running
            return
        }

        // Exit fast if the user is new
        val now = System.currentTimeMillis()
        val mayLoadFirstInterstitial = reachedActivationForFirstInterstitial(now)
        if (!mayLoadFirstInterstitial) {
            Timber.d("Can't show interstitial (first minutes condition)")
            return
        }

        // Some request was never loaded: reload all of them
        val homeNeedsInterstitial: Boolean = interstitials.any { it.isNotLoaded }
        if (homeNeedsInterstitial) {
            fetchAllInterstitials(true)
            return
        }

        // Every call that reaches this point counts as one click, including calls that show
        // nothing.
        val clicks = incrementAndGetClickCount()
        val lastInterstitialTimestamp = adPreferences.timestampForLastInterstitialDismissed
        checkTwoMinutesCap = false
        val enoughClicks = clicks >= dynamicParameters.clicksNeededForZappingInterstitial
        // Requires a recorded dismissal, so under the AND rule nothing is shown before the first
        // dismissal except the session's first interstitial.
        val enoughTimePassed: Boolean =
            lastInterstitialTimestamp != -1L &&
                now -
                lastInterstitialTimestamp >=
                dynamicParameters.fixedTimeBetweenInterstitialsMillis
        printInterstitialRules(now)

        val combinationRule = dynamicParameters.clicksAndTimeCombination
        val combinationMet = when (combinationRule) {
            InterstitialsCombinationRule.OR -> enoughClicks || enoughTimePassed
            InterstitialsCombinationRule.AND -> enoughClicks && enoughTimePassed
        }
        // The session's first interstitial skips the combination rule entirely.
        if (!combinationMet && !isSessionFirstInterstitial) {
            return
        }
        // The session-first case is labelled Timer unless the click threshold also happened to be
        // met.
        val origin = when {
            enoughClicks -> InterstitialOrigin.Zapping
            else -> InterstitialOrigin.Timer
        }
        val premium = premium
        val alt = readyInterstitialWithHighestPriority
        // Premium mode prefers premium, then waits while it is loading, and only then falls back
        // to the best ready network. Immediate mode shows any ready network, or waits if something
        // is still loading.
        if (settingWaitForPremium) {
            when {
                premium.isReady -> {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    show(premium, origin)
                }
                premium.isLoading -> {
                    loadingInterstitialOrigin = origin
                    return
                }
                alt != null -> {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    show(alt, origin)
                }
                else -> {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        } else {
            // immediate
            if (alt != null) {
                // Some request has been fulfilled,
                // show it right away
                loadingInterstitialOrigin = InterstitialOrigin.None
                show(alt, origin)
            } else {
                if (isAnyRequestLoading()) {
                    loadingInterstitialOrigin = origin
                } else {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        }
    }

    companion object {
        const val MAX_LOAD_ATTEMPTS: Int = 3
    }
}
