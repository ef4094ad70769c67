/*
 * Delivers in-process broadcasts through the local broadcast manager to receivers tagged with a
 * numeric identifier. A sender calls send with an identifier and action. Each registered receiver
 * passes on only matching broadcasts to its subclass handler.
 */
package com.zenvovel.ads.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class ActionBroadcastReceiver(
    @JvmField val actionIdentifier: Long
) : BroadcastReceiver() {

    fun register(context: Context) {
        fetchLocalManager(context)
            .registerReceiver(this, createIntentFilter())
    }

    fun unregister(context: Context) {
        fetchLocalManager(context)
            .unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        // A missing extra reads as -1, so a receiver built with -1 also accepts untagged
        // broadcasts.
        val identifier = intent.getLongExtra(EXTRA_IDENTIFIER, -1L)
        // Only handle broadcasts addressed to this receiver's identifier
        if (identifier != actionIdentifier) return

        onActionReceived(context, action)
    }

    companion object {
        private const val EXTRA_IDENTIFIER = "identifier"

        /**
         * Going through the application context lets register, unregister and send share one
         * manager, whatever context callers pass.
         */
        private fun fetchLocalManager(context: Context) =
            LocalBroadcastManager.getInstance(context.applicationContext)

        /**
         * For example, send(ctx, 5, "X") reaches only receivers with identifier 5 whose filter
         * includes "X".
         */
        fun send(context: Context, identifier: Long, action: String) {
            Intent(action)
                .putExtra(EXTRA_IDENTIFIER, identifier)
                .also { fetchLocalManager(context).sendBroadcast(it) }
        }
    }

    abstract fun onActionReceived(context: Context, action: String)
    abstract fun createIntentFilter(): IntentFilter
}
