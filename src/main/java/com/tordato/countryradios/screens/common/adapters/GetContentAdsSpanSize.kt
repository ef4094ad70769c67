/*
 * Turns Resources and a grid-or-list flag into a span count. DefaultGetAdsSpan reads how many
 * columns an ad cell covers, and DefaultGetContentSpan reads the same for a content cell. Callers
 * can pass a lambda that reads other resources instead.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import com.tordato.radios.tr.R

fun interface GetContentAdsSpanSize {

    operator fun invoke(res: Resources, isGrid: Boolean): Int

    object DefaultGetAdsSpan : GetContentAdsSpanSize {

        override fun invoke(res: Resources, isGrid: Boolean): Int {
            // The resource is chosen on each call, so one instance serves both grid and list mode
            // without being rebuilt.
            return res.getInteger(
                if (isGrid) R.integer.v_best_span_ad_grid
                else R.integer.v_best_span_ad_list
            )
        }
    }

    object DefaultGetContentSpan : GetContentAdsSpanSize {

        override fun invoke(res: Resources, isGrid: Boolean): Int {
            return res.getInteger(
                if (isGrid) R.integer.v_best_span_item_grid
                else R.integer.v_best_span_item_list
            )
        }
    }
}
