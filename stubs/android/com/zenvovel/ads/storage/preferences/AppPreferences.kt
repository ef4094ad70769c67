// Stand-in for the Zenvovel SDK's preferences holder (not in the tree): one SharedPreferences file.
package com.zenvovel.ads.storage.preferences

import android.content.Context
import android.content.SharedPreferences

internal object AppPreferences {
    const val KEY_ASSET_KEY = "assetKey"

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.zenvovel.ads", Context.MODE_PRIVATE)

    fun get(context: Context) = getPreferences(context)

    fun edit(context: Context, block: SharedPreferences.Editor.() -> Unit) =
        getPreferences(context).edit().apply(block).apply()
}
