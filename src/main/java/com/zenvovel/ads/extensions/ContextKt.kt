package com.zenvovel.ads.extensions

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import android.widget.Toast

/**
 * An extension method on [Context] to get package info.
 * @param flags Flags to apply
 */
internal fun Context.getPackageInfo(flags: Int): PackageInfo? {
    // Any failure, including a missing package, is reported as null instead of thrown.
    return try {
        packageManager.getPackageInfo(packageName, flags)
    } catch (e: Throwable) {
        null
    }
}

/**
 * An extension method on [Context] to check permission.
 * @param name Permission
 * @return `true` if the permission is available to this context.
 */
internal fun Context.hasPermission(name: String): Boolean {
    // Checks this process's pid and uid, so it reflects the app's own grant.
    return checkPermission(name, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
}

/**
 * An extension method on [Context] to check whether any of the permissions were granted.
 * @see hasPermission
 * @param names Permissions
 * @return `true` if any permission is available to this context.
 */
internal fun Context.hasAnyPermission(vararg names: String): Boolean {
    // An empty list of names returns false.
    return names.any { hasPermission(it) }
}

/**
 * Must be called on a thread with a Looper, normally the main thread.
 */
internal fun Context.toast(id: Int, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, id, duration).show()
}
