// Stand-ins for the Zenvovel SDK's utilities (not in the tree): JSON through Gson, and the
// permissions the app asks for.
package com.zenvovel.ads.utils

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import java.lang.reflect.Type

internal object JsonParser {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String, type: Type): T = gson.fromJson(json, type)
}

internal object SigningUtils {
    fun getPermissions(context: Context): List<String> = runCatching {
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.toList()
    }.getOrNull().orEmpty()
}
