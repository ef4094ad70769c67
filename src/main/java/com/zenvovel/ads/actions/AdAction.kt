/*
 * Turns an ad response into click and impression handling. A click builds a view intent from the
 * click URL, starts it in a new task, then posts a click report if the response asks for one. An
 * impression posts an impression report if asked. Subclasses change the URL source, the intent,
 * the report payload and whether the action applies.
 */
package com.zenvovel.ads.actions

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.extensions.start
import com.zenvovel.ads.models.factory.LocationPayloadFactory
import com.zenvovel.ads.network.http.HttpRequestSender
import com.zenvovel.ads.network2.UriResolver

internal abstract class AdAction(
    context: Context,
    protected val adResponse: AdResponse,
    protected val extras: Bundle?
) : ContextWrapper(context) {

    protected open val clickUrl: String?
        get() = adResponse.clickUrl

    protected open val payload: Any? = null

    abstract val isSupported: Boolean

    protected open fun createViewIntent(): Intent? {
        // A missing or unparseable click URL yields no intent, so handleClick only reports.
        val uri = UriResolver.parseUri(clickUrl ?: return null)
        return if (uri != null) Intent(Intent.ACTION_VIEW).setData(uri) else null
    }

    open fun handleClick() {

        // Start view intent
        createViewIntent()?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let {
            it.start(this)
        }

        // Report, if necessary
        if (adResponse.shouldReportClick)
            reportUrl(adResponse.clickReportUrl)

    }

    open fun handleImpression() {
        if (adResponse.shouldReportImpression) reportUrl(adResponse.impressionReportUrl)
    }

    private fun reportUrl(url: String?) {
        // Null or empty report URLs send nothing; otherwise the subclass payload is wrapped by
        // LocationPayloadFactory and posted.
        if (url.isNullOrEmpty()) return

        HttpRequestSender.post(url, LocationPayloadFactory.create(this, payload))
    }

}
