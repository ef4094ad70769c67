/*
 * Holds a partial wake lock and a Wi-Fi lock as one pair: acquire takes both and release frees
 * both. A flag guarded by a private monitor turns repeated calls into no-ops, so either method may
 * be called any number of times from any thread.
 */
package com.garlano.ituner.media.service2.dependencies.android

import android.content.Context
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.util.Log

class DeviceLocksImpl(val context: Context) : DeviceLocks {
    companion object {
        const val WIFI_LOCK_ID = "myTuner:WIFI_LOCK"
        const val WAKE_LOCK_ID = "myTuner:WAKE_LOCK"
    }

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_ID)
    private val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val wifiLock = wifiManager.createWifiLock(WIFI_LOCK_ID)

    private val stateLock = Any()
    /**
     * Android locks are reference-counted by default, so without this flag two acquires would need
     * two releases to free them.
     */
    private var locksAcquired = false

    override fun acquire() {
        synchronized(stateLock) {
            if (!locksAcquired) {
                Log.d(TAG, "Acquiring device locks")
                wakeLock.acquire()
                wifiLock.acquire()
                locksAcquired = true
            }
        }
    }

    override fun release() {
        synchronized(stateLock) {
            if (locksAcquired) {
                Log.d(TAG, "Releasing device locks")
                wakeLock.release()
                wifiLock.release()
                locksAcquired = false
            }
        }
    }
}
