/*
 * Turns Resources into the number used as the adapter's ad interval. Default reads one fixed
 * integer resource, and a lambda can read a different one, as the home tab binding does for
 * four-item layouts.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.radios.tr.R

fun interface GetAdapterAdInterval {

    operator fun invoke(res: Resources): Int

    object Default : GetAdapterAdInterval {

        override fun invoke(res: Resources): Int {
            return res.getInteger(R.integer.v_best_span_ad_interval)
        }
    }
}
