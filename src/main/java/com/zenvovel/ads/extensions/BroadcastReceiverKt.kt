/*
 * Builds a BroadcastReceiver from a lambda, so callers can register receivers without declaring a
 * subclass.
 */
package com.zenvovel.ads.extensions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal fun BroadcastReceiver(
    block: (context: Context, intent: Intent) -> Unit
) = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        block(context, intent)
    }

}
