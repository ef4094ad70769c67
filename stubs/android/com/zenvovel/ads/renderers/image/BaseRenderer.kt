// Stand-in for the Zenvovel SDK's renderer base (not in the tree): renders one ad response into
// the host view and reports to its listener.
package com.zenvovel.ads.renderers.image

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.models.AdEvent

internal abstract class BaseRenderer<T : View>(
    protected val adView: View,
    protected val adResponse: AdResponse,
    private val listener: AdRendererListener
) {
    interface AdRendererListener {
        fun onAdClicked(view: View)
        fun onAdEvent(event: AdEvent)
        fun onAdRenderFailed(error: AdError)
        fun onAdRendered(view: View)
    }

    protected abstract fun onRender(context: Context)

    fun render() = onRender(adView.context)

    protected fun deliverError(error: AdError) = listener.onAdRenderFailed(error)

    protected fun deliverView(view: T) {
        (adView as? ViewGroup)?.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listener.onAdRendered(view)
    }

    protected fun attachClickListener(view: T) = view.setOnClickListener { listener.onAdClicked(it) }
}
