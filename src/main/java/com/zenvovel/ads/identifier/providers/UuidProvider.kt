/*
 * Falls back to a random UUID kept in app preferences under zenvovelId, so later calls and app
 * runs get the same id until that preference is cleared.
 */
package com.zenvovel.ads.identifier.providers

import android.content.Context
import android.content.SharedPreferences
import com.zenvovel.ads.storage.preferences.AppPreferences
import com.zenvovel.ads.identifier.AdvertisingId
import java.util.UUID

object UuidProvider : AdvertisingIdProvider {
    private fun generateId() = UUID.randomUUID().toString()

    override fun getAdvertisingInfo(context: Context): AdvertisingId {
        val preferences = AppPreferences.getPreferences(context)
        val id = preferences.getString("zenvovelId", null) ?: generateId(preferences)
        // Tracking is never reported as limited for this id.
        return AdvertisingId(id, false)
    }

    private fun generateId(preferences: SharedPreferences): String {
        val newId = generateId()
        val editor = preferences.edit()
        editor.putString("zenvovelId", newId)
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
        return newId
    }
}
