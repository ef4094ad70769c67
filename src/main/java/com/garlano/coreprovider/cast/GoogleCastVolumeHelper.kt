/*
 * Here init does nothing and processVolumeEvents always returns false, so no key event is
 * consumed.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.view.KeyEvent

internal object GoogleCastVolumeHelper {

    fun init(context: Context) {}

    fun processVolumeEvents(event: KeyEvent): Boolean {
        return false
    }
}
