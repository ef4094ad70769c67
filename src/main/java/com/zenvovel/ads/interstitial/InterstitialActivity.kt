/*
 * Full-screen activity that renders the ad response passed in its intent and lets the user leave
 * only after a close delay. Clicks and dismissals are not handled here; they are broadcast, tagged
 * with the identifier from the launch intent. The close permission is saved across recreation, so
 * a recreated screen does not wait again. The delayed runnable that grants the permission is
 * removed in onDestroy.
 */
package com.zenvovel.ads.interstitial

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdResponse
import com.zenvovel.ads.R
import com.zenvovel.ads.device.DeviceInfo
import com.zenvovel.ads.extensions.show
import com.zenvovel.ads.extensions.start
import com.zenvovel.ads.interstitial.InterstitialBroadcastReceiver.Companion.ACTION_BROADCAST_CLICK
import com.zenvovel.ads.interstitial.InterstitialBroadcastReceiver.Companion.ACTION_BROADCAST_DISMISS
import com.zenvovel.ads.models.AdEvent
import com.zenvovel.ads.renderers.AdRendererView
import com.zenvovel.ads.renderers.image.BaseRenderer
import com.zenvovel.ads.utils.ActionBroadcastReceiver
import java.util.concurrent.TimeUnit

internal class InterstitialActivity : Activity() {

    private lateinit var adResponse: AdResponse

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var adRenderer: AdRendererView? = null
    private var canClose: Boolean = false
    /**
     * Defaults to 0, and is set to -1 when the launch intent lacks it; both broadcasts this screen
     * sends carry it.
     */
    private var identifier: Long = 0

    private val listener = object : BaseRenderer.AdRendererListener {
        override fun onAdClicked(view: View) {
            ActionBroadcastReceiver.send(view.context, identifier, ACTION_BROADCAST_CLICK)
        }

        // Only CLOSE events from the renderer act; they close the screen the same way the close
        // button does.
        override fun onAdEvent(event: AdEvent) = when (event) {
            AdEvent.CLOSE -> closeAndReport()
            else -> {}
        }

        override fun onAdRenderFailed(error: AdError) {}

        override fun onAdRendered(view: View) {}

    }

    /**
     * Posted after the close delay; it unlocks both the back key and the close button.
     */
    private val enableCloseRunnable = Runnable {
        canClose = true
        findCloseButton()?.show(true)
    }

    private fun findCloseButton() = findViewById<Button>(R.id.buttonClose)
    private fun findAdFrame() = findViewById<ViewGroup>(R.id.adFrame)

    /**
     * The response's close delay is passed to postDelayed as milliseconds; without one it is 3000
     * ms.
     */
    private fun getCloseDelay() = adResponse.closeDelay ?: DEFAULT_CLOSE_DELAY

    private fun setupViews() {
        createAdView().let { frame ->
            findAdFrame()?.addView(frame, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            adRenderer = frame
        }

        findCloseButton()?.apply {
            isVisible = canClose
            setOnClickListener { closeAndReport() }
        }

        // When the close permission was restored, the button shows at once and no delay is posted.
        if (!canClose)
            getHandler().postDelayed(enableCloseRunnable, getCloseDelay())

    }

    override fun onBackPressed() {
        // Back is ignored until the delay has passed.
        if (canClose)
            closeAndReport()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an ad response the activity finishes at once, before any view or delay is set
        // up.
        val adResponse = intent.getParcelableExtra<AdResponse>(EXTRA_AD_RESPONSE) ?: run {
            finish()
            return
        }

        this.adResponse = adResponse
        this.identifier = intent.getLongExtra(EXTRA_IDENTIFIER, -1)

        if (savedInstanceState != null)
            canClose = savedInstanceState.getBoolean(EXTRA_CAN_CLOSE, false)

        // Any orientation lock is applied before the layout is inflated.
        adResponse.screenOrientation?.let { DeviceInfo.lockOrientation(this, it) }

        setContentView(R.layout.zenvovel_activity_interstitial)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        adRenderer?.destroy()
        getHandler().removeCallbacks(enableCloseRunnable)
    }

    override fun onPause() {
        super.onPause()
        adRenderer?.pause()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public override fun onResume() {
        super.onResume()

        // The flags are set again on every resume, hiding the status and navigation bars while
        // keeping the layout stable.
        window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        adRenderer?.resume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_CAN_CLOSE, canClose)
    }

    private fun createAdView() = AdRendererView(this).apply {
        setListener(listener)
        renderAd(adResponse)
    }

    private fun closeAndReport() {
        // finish runs first; the dismiss broadcast then carries this screen's identifier.
        finish()
        ActionBroadcastReceiver.send(this, identifier, ACTION_BROADCAST_DISMISS)
    }

    private fun getHandler() = mainHandler

    companion object {

        private val DEFAULT_CLOSE_DELAY = TimeUnit.SECONDS.toMillis(3)

        private const val EXTRA_CAN_CLOSE = "canClose"
        private const val EXTRA_AD_RESPONSE = "adResponse"
        private const val EXTRA_IDENTIFIER = "identifier"

        internal fun createIntent(
            context: Context,
            adResponse: AdResponse,
            identifier: Long
        ) = Intent(context, InterstitialActivity::class.java)
            .putExtra(EXTRA_AD_RESPONSE, adResponse)
            .putExtra(EXTRA_IDENTIFIER, identifier)

        /**
         * Starts the activity through the start extension, with the response and identifier as
         * extras.
         */
        internal fun startActivity(
            context: Context,
            adResponse: AdResponse,
            identifier: Long
        ) = createIntent(context, adResponse, identifier).start(context)

    }

}
