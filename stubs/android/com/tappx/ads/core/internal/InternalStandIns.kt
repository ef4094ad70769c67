// Stand-ins for the Tappx SDK core (com.tappx.ads.core.internal, not in the tree and not served):
// the component holder, the callbacks, and the string codec. TextCodec decodes nothing: it hands
// back the text it is given.
package com.tappx.ads.core.internal

import android.content.Context
import android.content.SharedPreferences
import com.tappx.ads.core.internal.data.ConsentStore

interface SuccessCallback {
    fun onSuccess(value: Any?)
}

interface ErrorCallback {
    fun onError(error: Any?)
}

object TextCodec {
    @JvmStatic
    fun decode(text: String) = text
}

class SdkComponents private constructor(context: Context) {
    private val storage = context.getSharedPreferences("tappx", Context.MODE_PRIVATE)
    private val consentStore = ConsentStore()

    fun getStorage(): SharedPreferences = storage
    fun getConsentStore() = consentStore

    companion object {
        @Volatile
        private var instance: SdkComponents? = null

        @JvmStatic
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: SdkComponents(context.applicationContext).also { instance = it }
        }
    }
}
