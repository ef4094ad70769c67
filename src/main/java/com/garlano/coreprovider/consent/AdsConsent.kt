package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.ads.notgdpr.NotGdprConsentActivity
import com.garlano.coreprovider.consent.iab.IABTCFUtils
import com.garlano.coreprovider.consent.listeners.AdsConsentListener
import com.garlano.coreprovider.consent.listeners.PreloadConsentListener
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Collections
import kotlin.math.max

abstract class AdsConsent(val application: Application) {
    companion object {
        /**
         * Holds the most recently constructed subclass; creating another instance replaces it.
         */
        internal var instance: AdsConsent? = null
    }

    init {
        instance = this
    }

    enum class PreloadState { NONE, PRELOADING, FINISHED, ERROR }

    @Volatile
    var preloadState: PreloadState = PreloadState.NONE
        private set

    /**
     * Guarded by preloadLock; only listeners waiting for a preload result are held, and it is
     * emptied once a preload finishes.
     */
    private val preloadListeners = arrayListOf<PreloadConsentListener>()
    private val preloadLock = Any()

    private val legacyAdPreferences: LegacyAdPreferencesUseCase by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        LegacyAdPreferencesUseCase(application)
    }

    /**
     * Synchronized list so adding and removing can happen from any thread; iteration uses
     * snapshots.
     */
    private var consentListeners: MutableList<AdsConsentListener> =
        Collections.synchronizedList(arrayListOf())

    /**
     * Returns a snapshot of the registered consent listeners.
     */
    fun getConsentListeners(): List<AdsConsentListener> = consentListeners.toList()

    /**
     * Preload the CMP consent info from previous consent answers. This is useful to be
     * able to know beforehand (before displaying the consent screen) if user is inside the gdpr region.
     */
    abstract fun preloadConsentInfo(activity: Activity)

    /**
     * Tells whether the current user location is known.
     *
     * This data is obtained from doing a preload of the consent data.
     *
     * This is false if it's called before the user location has been determined (before
     * [preloadConsentInfo] has finished).
     */
    abstract fun isUserLocationKnown(): Boolean

    /**
     * Tells if the user is located inside a region from which we are required to request gdpr or not.
     * - true for EU and EEA
     * - false for the rest of regions
     */
    abstract fun isUserInsideConsentRegion(): Boolean

    abstract fun needsUserConsent(): Boolean

    abstract fun hasUserRepliedToConsentOrNotRequired(): Boolean

    /**
     * Load and show consent pop-up (if needed). Depending on the user location (@see [isUserInsideConsentRegion]
     * it will be the GDPR CMP (for EU/EEA users) or the normal legacy Consent (for the rest of regions)
     * @param activity: activity where the pop-up is displayed
     * @param debug: When enabled to `true` consent will be displayed regardless of the user location or consent status
     */
    abstract fun loadAndShowConsentPopup(
        activity: Activity,
        debug: Boolean,
    )

    fun canRequestAds(): Boolean {
        return hasUserRepliedToConsentOrNotRequired()
    }

    fun showNotGdprConsentScreen(activity: Activity) {
        val intent = NotGdprConsentActivity.intent(activity)
        activity.startActivity(intent)
    }

    /**
     * Whether the user has consented to personalized ads, as stored by [changeConsentForNotGdprUsers]
     */
    fun hasUserConsentedToDataTracking(): Boolean {
        return legacyAdPreferences.legacyHasConsentedPersonalizedAds()
    }

    /**
     * This is expected to be called when the CMP popup is displayed/dismissed
     */
    fun notifyConsentPopupDisplayed(shown: Boolean) {
        // Iterating a snapshot lets a listener remove itself without breaking the loop.
        getConsentListeners().forEach {
            it.onCmpPopupDisplayed(shown)
        }
    }

    fun addConsentListener(listener: AdsConsentListener) {
        consentListeners.add(listener)
    }

    fun removeConsentListener(listener: AdsConsentListener) {
        consentListeners.remove(listener)
    }

    /**
     * Observes the preload state. While no preload has finished, the listener is kept and notified
     * when the preload starts and finishes. If the preload is already in progress or done, the
     * matching notifications are posted to the main thread right away.
     */
    fun observePreload(listener: PreloadConsentListener) {
        // Late observers are called back asynchronously on the main thread, never inline in this
        // call.
        val postToMainThread: (Runnable) -> Unit = { runnable ->
            Handler(Looper.getMainLooper()).post(runnable)
        }
        // The state check and listener registration share the lock, so a listener cannot miss a
        // finish that happens in between.
        synchronized(preloadLock) {
            when (preloadState) {
                PreloadState.NONE -> {
                    preloadListeners.add(listener)
                }
                PreloadState.PRELOADING -> {
                    // Kept in the list so it also receives the finished callback when the preload
                    // ends.
                    preloadListeners.add(listener)
                    postToMainThread(Runnable {
                        try {
                            listener.onRequestStarted()
                        } catch (e: Throwable) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    })
                }
                PreloadState.FINISHED -> {
                    postToMainThread(Runnable {
                        try {
                            listener.onRequestStarted()
                        } catch (e: Throwable) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    })

                    // Region and consent values are read now, while holding the lock, not when the
                    // posted runnable runs.
                    val insideConsentRegion = isUserInsideConsentRegion()
                    val needsUserConsent = needsUserConsent()
                    postToMainThread(Runnable {
                        listener.onRequestFinished(true, insideConsentRegion, needsUserConsent)
                    })
                }
                PreloadState.ERROR -> {
                    // Unlike the other branches, exceptions from these callbacks are not caught.
                    postToMainThread(Runnable { listener.onRequestStarted() })

                    val insideConsentRegion = isUserInsideConsentRegion()
                    postToMainThread(Runnable {
                        // A failed preload always reports that no user consent is needed.
                        listener.onRequestFinished(false, insideConsentRegion, false)
                    })
                }
            }
        }
    }

    fun notifyPreloadStarted() {
        synchronized(preloadLock) {
            // This is called on every preload try. Do not send on-preload-started if it was already preloading since
            // this is not expected.
            if (preloadState != PreloadState.PRELOADING) {
                preloadState = PreloadState.PRELOADING

                preloadListeners.forEach {
                    try {
                        it.onRequestStarted()
                    } catch (e: Throwable) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        }
    }

    fun notifyPreloadFinished(success: Boolean, needsUserConsent: Boolean) {
        // Read before taking the lock so the subclass call runs outside it.
        val isUserInsideConsentRegion = isUserInsideConsentRegion()
        synchronized(preloadLock) {
            preloadState = if (success) {
                PreloadState.FINISHED
            } else {
                PreloadState.ERROR
            }

            // Listeners are called synchronously on the caller's thread while the lock is held,
            // and exceptions are not caught here.
            preloadListeners.forEach {
                it.onRequestFinished(success, isUserInsideConsentRegion, needsUserConsent)
            }
            // Listeners are one-shot; later observers get the result from the stored state
            // instead.
            preloadListeners.clear()
        }
    }

    /**
     * Changes the consent status for NON GDPR countries. Note that this will notify
     * this consent to the library users using a callback
     */
    fun changeConsentForNotGdprUsers(isConsented: Boolean) {
        // The answer is stored before listeners are notified, so listeners reading preferences see
        // the new value.
        legacyAdPreferences.setLegacyConsentedPersonalizedAds(isConsented)

        // Notify!
        Handler(Looper.getMainLooper()).post {
            getConsentListeners().forEach {
                it.onConsentChangedOutsideGdpr(isConsented)
            }
        }
    }

    abstract fun notifyObtainedConsent(isUserInsideConsentRegion: Boolean)

    /**
     * If user is outside ERA, this means he can't answer to GDPR. For these cases, we must keep
     * using the legacy ad flag: [LegacyAdPreferencesUseCase.legacyHasConsentedPersonalizedAds].
     * If the user is inside ERA or the location is unknown, null is returned, since the GDPR
     * consent flag is enough
     */
    fun flagNonPersonalizedAds(): Boolean? {
        if (!isUserLocationKnown()) {
            return null
        }

        var isUserOutsideGdpr = !isUserInsideConsentRegion()

        if (isUserOutsideGdpr) {
            val legacyConsentedPersonalizedAds = legacyAdPreferences.legacyHasConsentedPersonalizedAds()
            // Returns true when personalized ads must be turned off, the inverse of the stored
            // legacy consent.
            return !legacyConsentedPersonalizedAds
        }

        return null
    }

    /**
     * Whether the user has consented to personalized ads in the GDPR IAB TCF CMP
     */
    fun gdprUserConsentedToTcfPersonalizedAds(): Boolean? {
        return IABTCFUtils.canShowPersonalizedAds(application)
    }

    fun getCmpConsentString(): String {
        // A missing TC string is returned as empty rather than null.
        return PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_TCString", null) ?: ""
    }

    fun getCmpAdditionalConsent(): TcfGoogleAdditionalConsent? {
        val addtlConsent = PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_AddtlConsent", null)
            ?: return null
        return TcfExtensions.decodeGoogleAdditionalConsent(addtlConsent)
    }

    fun getTimestampFromLastConsent(): Long {
        // Clamped so a missing or negative stored value reads as 0.
        return max(0L, PreferenceManager.getDefaultSharedPreferences(application).getLong(KEY_CMP_LAST_ANSWER_TIMESTAMP, 0L))
    }
}
