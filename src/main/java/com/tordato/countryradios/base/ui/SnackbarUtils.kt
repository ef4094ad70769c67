package com.tordato.countryradios.base.ui

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarUtils {

    /**
     * Shows text with one action button for duration milliseconds; callback, when given, hears
     * when the bar goes away.
     */
    @JvmStatic
    fun showAction(
        view: View,
        text: CharSequence,
        duration: Int,
        actionText: CharSequence,
        action: () -> Unit,
        callback: Snackbar.Callback?
    ): Snackbar {
        // The duration also accepts the Snackbar LENGTH_ constants.
        val snackbar = Snackbar.make(view, text, duration)
            .setAction(actionText) { action() }
        // The callback is added before show() so it also hears the bar appear.
        if (callback != null) snackbar.addCallback(callback)
        snackbar.show()
        // The bar is returned so the caller can dismiss it early.
        return snackbar
    }
}
