/*
 * Contract for asking for and giving up audio focus, with callbacks on loss and regain.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

interface AudioFocusManager {
    interface OnFocusListener {
        fun onFocusLost()
        fun onFocusGained()
    }
    fun requestFocus(listener: OnFocusListener): Boolean
    fun abandonFocus()
}
