// Stand-ins for the Zenvovel SDK's models (com.zenvovel.ads.models; not in the tree): ad events,
// gender, screen orientation and the payload of click/impression reports.
package com.zenvovel.ads.models

import android.net.Uri
import com.google.gson.annotations.SerializedName

enum class AdEvent {
    CLOSE;

    companion object {
        /** zenvovel://close and zenvovel:close give CLOSE; anything else null */
        @JvmStatic
        fun parse(uri: Uri): AdEvent? {
            val name = uri.host ?: uri.schemeSpecificPart ?: return null
            return values().firstOrNull { it.name.equals(name, ignoreCase = true) }
        }
    }
}

enum class Gender {
    @SerializedName("male") MALE,
    @SerializedName("female") FEMALE
}

enum class ScreenOrientation {
    @SerializedName("portrait") PORTRAIT,
    @SerializedName("landscape") LANDSCAPE
}

internal class ClientPayload(
    @SerializedName("app") val app: Any,
    @SerializedName("data") val data: Any?,
    @SerializedName("location") val location: Any?
)
