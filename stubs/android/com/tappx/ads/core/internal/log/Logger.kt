// Stand-in for the Tappx SDK's internal logger (not in the tree): writes to android.util.Log.
package com.tappx.ads.core.internal.log

import android.util.Log

object Logger {
    @JvmStatic
    fun log(message: String, vararg args: Any?) {
        Log.w("Tappx", message + args.joinToString(prefix = " ", separator = " "))
    }
}
