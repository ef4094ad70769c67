// Stand-ins for the Zenvovel SDK's extension helpers that are not in the tree (the other files of
// this package are): starting intents, showing views, lazy lists, safe mapping, preferences and
// OkHttp calls.
package com.zenvovel.ads.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.view.View
import com.zenvovel.ads.utils.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request

/** Starts the activity (a new task from a non-activity context); false when it can't be started. */
internal fun Intent.start(context: Context): Boolean = runCatching {
    if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(this)
}.isSuccess

internal fun Intent.startActivity(context: Context) = start(context)

internal fun Intent.startActivityForResult(activity: Activity, requestCode: Int) = runCatching {
    activity.startActivityForResult(this, requestCode)
}.isSuccess

internal fun View.show(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun <T> lazyListOf(vararg items: T): Lazy<List<T>> = lazy { items.toList() }

/** Maps, dropping the items whose mapping is null or throws. */
internal fun <T, R : Any> Sequence<T>.mapNotNullSafe(transform: (T) -> R?): Sequence<R> =
    mapNotNull { runCatching { transform(it) }.getOrNull() }

internal fun SharedPreferences.Editor.putObject(key: String, value: Any): SharedPreferences.Editor =
    putString(key, JsonParser.toJson(value))

@Suppress("DEPRECATION")
internal fun PackageInfo.getVersionCode(): Long = longVersionCode

/** Runs the request and closes its response; null when it failed. */
internal fun OkHttpClient.execute(request: Request): Int? =
    runCatching { newCall(request).execute().use { it.code } }.getOrNull()
