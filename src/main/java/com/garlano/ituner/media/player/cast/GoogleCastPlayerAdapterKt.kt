/*
 * Defines the tag, the simple class name of GoogleCastPlayerAdapter, used to label errors the
 * adapter forwards.
 */
@file:JvmName("GoogleCastPlayerAdapterKt")

package com.garlano.ituner.media.player.cast

val TAG = GoogleCastPlayerAdapter::class.java.simpleName
