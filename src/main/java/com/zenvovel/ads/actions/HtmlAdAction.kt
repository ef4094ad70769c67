/*
 * Action for HTML-format responses. It takes its click URL from the "url" entry of the extras
 * instead of the response, so with no extras no intent is started.
 */
package com.zenvovel.ads.actions

import android.content.Context
import android.os.Bundle
import com.zenvovel.ads.AdFormat
import com.zenvovel.ads.AdResponse

internal class HtmlAdAction(
    context: Context,
    adResponse: AdResponse,
    extras: Bundle?
) : AdAction(context, adResponse, extras) {

    companion object {

        private const val URL = "url"

    }

    override val clickUrl: String?
        get() = extras?.getString(URL)

    override val isSupported: Boolean
        get() = adResponse.hasFormat(AdFormat.HTML)

}
