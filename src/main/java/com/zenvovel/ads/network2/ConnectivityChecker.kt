package com.zenvovel.ads.network2

import android.content.Context
import android.os.Build
import com.zenvovel.ads.network2.connectivity.LegacyConnectivityState
import com.zenvovel.ads.network2.connectivity.ModernConnectivityState

internal object ConnectivityChecker {
    fun getConnectivityState(context: Context)
            = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        ModernConnectivityState(context)
    else LegacyConnectivityState(context)

    /**
     * Returns if the device is currently connected, assuming it is when the state is unknown.
     */
    fun isConnected(context: Context)
            = getConnectivityState(context).isConnected() ?: true
}
