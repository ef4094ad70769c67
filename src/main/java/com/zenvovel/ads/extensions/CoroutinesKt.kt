/*
 * Starts coroutines in GlobalScope on the main dispatcher. They outlive any screen, so the
 * returned Job is the only handle for cancelling them.
 */
package com.zenvovel.ads.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun <T> launchWithCallback(
    callback: ((T) -> Unit)? = null,
    block: suspend CoroutineScope.() -> T
): Job = GlobalScope.launch(Dispatchers.Main) {
    // The block runs on IO, and the callback gets its result back on Main.
    val result = withContext(Dispatchers.IO, block)
    callback?.invoke(result)
}

internal fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job = GlobalScope.launch(
    Dispatchers.Main, block = block
)
