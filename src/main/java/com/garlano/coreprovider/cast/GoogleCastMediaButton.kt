/*
 * Hides the cast route button; INVISIBLE keeps its layout space, unlike GONE.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.view.View

import androidx.mediarouter.app.MediaRouteButton

internal object GoogleCastMediaButton {

    fun setup(applicationContext: Context, mediaButton: MediaRouteButton) {
        mediaButton.visibility = View.INVISIBLE
    }
}
