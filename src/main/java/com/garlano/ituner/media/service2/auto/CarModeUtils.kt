package com.garlano.ituner.media.service2.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

/**
 * Reads the current UI mode on each call, so the answer follows docking and undocking.
 */
object CarModeUtils {
    /** True while the device runs its car UI (Android Auto on the phone). */
    fun isCarUiMode(context: Context): Boolean =
        (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType == Configuration.UI_MODE_TYPE_CAR
}
