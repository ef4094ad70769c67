// Stand-in for the Zenvovel SDK's ad renderer view (not in the tree; the ad service is not
// rebuilt): image responses render through the SDK's ImageRenderer, any other format as a plain
// placeholder that reports clicks.
package com.zenvovel.ads.renderers

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.renderers.image.BaseRenderer
import com.zenvovel.ads.renderers.image.ImageRenderer

internal class AdRendererView(context: Context) : FrameLayout(context) {
    private var listener: BaseRenderer.AdRendererListener? = null

    fun setListener(listener: BaseRenderer.AdRendererListener?) {
        this.listener = listener
    }

    fun renderAd(response: AdResponse) {
        val listener = listener ?: return
        if (ImageRenderer.canRender(response)) {
            ImageRenderer(this, response, listener).render()
            return
        }
        val placeholder = TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener { listener.onAdClicked(it) }
        }
        addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        listener.onAdRendered(placeholder)
    }

    fun destroy() = removeAllViews()
    fun pause() {}
    fun resume() {}
}
