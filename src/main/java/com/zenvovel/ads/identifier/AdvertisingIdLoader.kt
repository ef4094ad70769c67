/*
 * Resolves the advertising id by asking each provider in turn, then keeps it in memory and writes
 * it to app preferences. The first caller starts a single GlobalScope load, and every later caller
 * shares its Deferred. Once that load finishes, awaitAdvertisingId returns the cached value
 * without awaiting.
 */
package com.zenvovel.ads.identifier

import android.content.Context
import com.zenvovel.ads.extensions.mapNotNullSafe
import com.zenvovel.ads.extensions.putObject
import com.zenvovel.ads.storage.preferences.AppPreferences
import com.zenvovel.ads.identifier.providers.AdvertisingIdProvider
import com.zenvovel.ads.identifier.providers.GmsProvider
import com.zenvovel.ads.identifier.providers.SettingsProvider
import com.zenvovel.ads.identifier.providers.UuidProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object AdvertisingIdLoader {
    private var cachedAdvertisingId: AdvertisingId? = null

    // Providers are tried in this order; the first one yielding an id wins
    private val providers = sequenceOf<AdvertisingIdProvider>(GmsProvider, SettingsProvider, UuidProvider)

    private var loadingDeferred: Deferred<AdvertisingId>? = null

    private fun loadFromProviders(context: Context): AdvertisingId {
        // first() throws NoSuchElementException if no provider yields an id, which fails the
        // shared Deferred.
        val adInfo = providers.mapNotNullSafe { it.getAdvertisingInfo(context) }.first()
        cachedAdvertisingId = adInfo
        saveAdvertisingId(context, adInfo)
        return adInfo
    }

    fun getAdvertisingIdAsync(context: Context): Deferred<AdvertisingId> {
        if (loadingDeferred == null) {
            // Only the first call's context is used. Later calls reuse this Deferred, and a failed
            // one rethrows its exception on each await.
            loadingDeferred = GlobalScope.async { loadFromProviders(context) }
        }

        return loadingDeferred!!
    }

    suspend fun getAdvertisingId(context: Context): String = awaitAdvertisingId(context).id
    suspend fun awaitAdvertisingId(context: Context): AdvertisingId {
        if (cachedAdvertisingId != null) {
            return cachedAdvertisingId!!
        }
        return getAdvertisingIdAsync(context).await()
    }

    @Synchronized
    private fun saveAdvertisingId(context: Context, advertisingId: AdvertisingId) {
        AppPreferences.edit(context) {
            putObject("advertisingId", advertisingId)
        }
    }
}
