// Stand-in for the Zenvovel SDK's app settings (not in the tree): the asset key given to
// ZenvovelSdk.initialize.
package com.zenvovel.ads.config

import android.content.Context
import com.zenvovel.ads.storage.preferences.AppPreferences

internal object AppSettings {
    fun getAssetKey(context: Context): String? =
        AppPreferences.get(context).getString(AppPreferences.KEY_ASSET_KEY, null)
}
