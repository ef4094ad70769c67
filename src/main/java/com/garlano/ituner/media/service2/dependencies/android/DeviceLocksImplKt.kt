/*
 * Log tag for this package, DeviceLocksImpl's simple class name.
 */
@file:JvmName("DeviceLocksImplKt")

package com.garlano.ituner.media.service2.dependencies.android

val TAG: String = DeviceLocksImpl::class.java.simpleName
