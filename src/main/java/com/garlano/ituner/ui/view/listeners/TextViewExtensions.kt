/*
 * Turns an EditText's edits into a Flow. Each collection adds its own TextWatcher, which sends the
 * current text on every onTextChanged.
 */
package com.garlano.ituner.ui.view.listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

@OptIn(ExperimentalCoroutinesApi::class)
fun EditText.textChanges(): Flow<CharSequence?> = callbackFlow {
    val listener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // trySend does not suspend, so text is lost if the channel buffer is full. Text set
            // before collection starts is never emitted.
            trySend(s)
        }

        override fun afterTextChanged(s: Editable?) = Unit
    }
    this@textChanges.addTextChangedListener(listener)
    // Keeps the flow open until the collector cancels, then removes the watcher.
    awaitClose { this@textChanges.removeTextChangedListener(listener) }
}
