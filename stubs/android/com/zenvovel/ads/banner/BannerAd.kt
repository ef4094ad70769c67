// Stand-in for the Zenvovel SDK's banner ad view (not in the tree; the ad service is not rebuilt):
// shows a placeholder ad through the SDK's renderer view.
package com.zenvovel.ads.banner

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.models.AdEvent
import com.zenvovel.ads.renderers.AdRendererView
import com.zenvovel.ads.renderers.image.BaseRenderer

class BannerAd(context: Context) : FrameLayout(context) {
    interface Listener {
        fun onBannerClicked(ad: BannerAd)
        fun onBannerFailed(ad: BannerAd, error: AdError)
        fun onBannerLoaded(ad: BannerAd)
    }

    private var adUnitId: String? = null
    private var listener: Listener? = null

    fun setAdUnitId(adUnitId: String?) {
        this.adUnitId = adUnitId
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadAd() {
        if (adUnitId.isNullOrEmpty()) {
            listener?.onBannerFailed(this, AdError.INVALID_PARAMS)
            return
        }
        removeAllViews()
        val renderer = AdRendererView(context)
        renderer.setListener(object : BaseRenderer.AdRendererListener {
            override fun onAdClicked(view: View) { listener?.onBannerClicked(this@BannerAd) }
            override fun onAdEvent(event: AdEvent) {}
            override fun onAdRenderFailed(error: AdError) { listener?.onBannerFailed(this@BannerAd, error) }
            override fun onAdRendered(view: View) { listener?.onBannerLoaded(this@BannerAd) }
        })
        addView(renderer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        renderer.renderAd(AdResponse())
    }

    fun destroy() = removeAllViews()
    fun pause() {}
    fun resume() {}
}
