/*
 * Log tag for this package, AudioFocusManagerImpl's simple class name.
 */
@file:JvmName("AudioFocusManagerImplKt")

package com.garlano.ituner.media.service2.dependencies.audiofocus

val TAG: String = AudioFocusManagerImpl::class.java.simpleName
