/*
 * Fallback action that applies to every response and keeps the base click URL, view intent and
 * null payload.
 */
package com.zenvovel.ads.actions

import android.content.Context
import android.os.Bundle
import com.zenvovel.ads.AdResponse

internal class DefaultAdAction(
    context: Context,
    adResponse: AdResponse,
    extras: Bundle?
) : AdAction(context, adResponse, extras) {

    override val isSupported: Boolean
        get() = true

}
