// Stand-in for the Zenvovel SDK's click dispatcher (not in the tree): the first of the SDK's ad
// actions that supports the response handles the click.
package com.zenvovel.ads.handlers

import android.content.Context
import android.os.Bundle
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.actions.DefaultAdAction
import com.zenvovel.ads.actions.HtmlAdAction
import com.zenvovel.ads.actions.PushAdAction

internal object AdHandlers {
    fun startAd(context: Context, response: AdResponse, extras: Bundle?) {
        sequenceOf(
            PushAdAction(context, response, extras),
            HtmlAdAction(context, response, extras),
            DefaultAdAction(context, response, extras)
        ).first { it.isSupported }.handleClick()
    }
}
