/*
 * Tracks whether any non-ignored activity of the app is visible by counting activity starts and
 * stops. It calls the foreground callback when the count goes from 0 to 1, and the background
 * callback when it falls back to 0. Subclasses supply the two callbacks, and register must be
 * called with the application before either can fire. The start and stop of an ignored activity
 * are both skipped, so the count stays balanced as long as ignoreActivities is not changed while
 * such an activity is visible.
 */
package com.garlano.ituner.application.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

abstract class AppForegroundObserver {

    private val startedCounter = AtomicInteger(0)

    /**
     * Matched by exact class, so a subclass of a listed activity is still counted.
     */
    var ignoreActivities = emptyList<Class<out Activity>>()

    abstract fun onAppForegrounded(activity: Activity?)
    abstract fun onAppBackgrounded(activity: Activity?)

    companion object {
        fun register(application: Application, observer: AppForegroundObserver) {
            application.registerActivityLifecycleCallbacks(
                object : Application.ActivityLifecycleCallbacks {
                    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                    override fun onActivityStarted(activity: Activity) {
                        if (observer.ignoreActivities.contains(activity.javaClass)) return
                        // First visible activity means the app came to the foreground
                        if (observer.startedCounter.incrementAndGet() == 1) {
                            observer.onAppForegrounded(activity)
                        }
                    }

                    override fun onActivityResumed(activity: Activity) {}

                    override fun onActivityPaused(activity: Activity) {}

                    override fun onActivityStopped(activity: Activity) {
                        if (observer.ignoreActivities.contains(activity.javaClass)) return
                        // No visible activity left means the app went to the background
                        if (observer.startedCounter.decrementAndGet() == 0) {
                            observer.onAppBackgrounded(activity)
                        }
                    }

                    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                    override fun onActivityDestroyed(activity: Activity) {}
                }
            )
        }
    }
}
