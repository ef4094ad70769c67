package com.garlano.coreprovider.ads.networks.mopub

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.mopub.mobileads.MoPubConversionTracker

/**
 * Use this class for tracking conversion of your app from MoPub through [MoPubConversionTracker].
 *
 */
class MoPubLifecycleObserver(context: Context) : LifecycleObserver {

    /**
     * Holding the application context avoids keeping an Activity alive through this observer.
     */
    private val applicationContext = context.applicationContext

    /**
     * Fires on every start of the observed lifecycle, so each return to the foreground reports an
     * app open.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppEntered() {
        MoPubConversionTracker(applicationContext).reportAppOpen()
    }

}
