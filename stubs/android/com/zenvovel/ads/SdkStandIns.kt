// Stand-ins for the Zenvovel ad SDK's core (com.zenvovel.ads; not in the tree, the ad service is
// not rebuilt): the format/type/error values, the log, and the SDK entry point that the app's
// ZenvovelInitializer calls. Called members only.
package com.zenvovel.ads

import android.content.Context
import android.util.Log
import com.zenvovel.ads.storage.preferences.AppPreferences

enum class AdFormat { IMAGE, HTML }

enum class AdType { PUSH }

enum class AdError { INVALID_PARAMS, NO_NETWORK, SERVER_ERROR, NO_FILL }

object ZenvovelLog {
    private const val TAG = "Zenvovel"

    @JvmStatic fun v(message: String) = Log.v(TAG, message)
    @JvmStatic fun i(message: String) = Log.i(TAG, message)
    @JvmStatic @JvmOverloads fun e(message: String, t: Throwable? = null) = Log.e(TAG, message, t)
}

object ZenvovelSdk {
    /** Keeps the asset key that requests carry (config.AppSettings), then reports ready. */
    @JvmStatic
    fun initialize(context: Context, assetKey: String, callback: (() -> Unit)? = null) {
        AppPreferences.edit(context) { putString(AppPreferences.KEY_ASSET_KEY, assetKey) }
        callback?.invoke()
    }
}
