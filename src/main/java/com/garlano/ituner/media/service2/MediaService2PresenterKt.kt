@file:JvmName("MediaService2PresenterKt")

package com.garlano.ituner.media.service2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

val TAG: String = MediaService2Presenter::class.java.simpleName

/**
 * Main is used for anything that touches views or result receivers.
 */
val VIEW_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main
/**
 * IO suits blocking database and network work.
 */
val BACKGROUND_DISPATCHER: CoroutineDispatcher = Dispatchers.IO
val NATIVE_PLAYER_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main // native player calls run on the main thread
