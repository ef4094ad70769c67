/*
 * Shows a tooltip with the Balloon library: a wrap-sized balloon with an icon and text is placed
 * under the target view, above a dark overlay that outlines the target. showTooltipHelper builds
 * and shows the balloon, then controls dismissal through its own listeners, because the built-in
 * click and outside-touch dismissal is switched off. A tap on the balloon, or on the target
 * through the overlay, runs onTargetClicked and then dismisses. A tap anywhere else on the overlay
 * only dismisses.
 */
package com.tordato.countryradios.screens.common.tooltips

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.LifecycleOwner
import com.garlano.fullstory.FSWrapper
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.radios.tr.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect

object TooltipUtils {

    fun showTooltipHelper(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        text: String,
        @DrawableRes iconRes: Int,
        view: View,
        preferenceName: String,
        onTargetClicked: (View) -> Unit,
    ) {
        val balloonBuilder = Balloon.Builder(context).apply {
            // Passing the lifecycle owner lets the library tie the balloon to that lifecycle.
            this.lifecycleOwner = lifecycleOwner
            setWidth(BalloonSizeSpec.WRAP)
            setHeight(BalloonSizeSpec.WRAP)
            setPaddingHorizontal(10)
            setPaddingVertical(10)
            this.text = text
            setTextColorResource(R.color.v_best_color_dark)
            setBackgroundColorResource(R.color.v_best_color_light)
            setIconDrawableResource(iconRes)
            setIconWidth(35)
            setIconHeight(35)
            arrowPositionRules = ArrowPositionRules.ALIGN_ANCHOR
            balloonHighlightAnimation = BalloonHighlightAnimation.SHAKE
            balloonHighlightAnimationStartDelay = 0L
            isVisibleOverlay = true
            setOverlayColorResource(R.color.very_black_overlay)
            overlayShape = BalloonOverlayRoundRect(0f, 0f)
            setOverlayPaddingColorResource(R.color.v_advanced_color_highlight)
            setOverlayPadding(3f)
            // A blank name turns off show-once tracking, so the tooltip appears on every call.
            // Otherwise the library records shows under this name, and with showTimes at 1 it
            // shows the tooltip at most once.
            if (preferenceName.isNotBlank()) {
                setPreferenceName(preferenceName)
                showTimes = 1
            }
            // All built-in dismissal is off, so only the listeners below close the balloon.
            dismissWhenOverlayClicked = false
            dismissWhenTouchOutside = false
            isFocusable = false
            dismissWhenClicked = false
        }
        val balloon = balloonBuilder.build()
        balloon.setOnBalloonOverlayClickListener {
            balloon.dismiss()
        }
        val onBalloonClick: (View) -> Unit = {
            onTargetClicked(it)
            balloon.dismiss()
        }
        balloon.setOnBalloonClickListener(onBalloonClick)
        val onGestureClick: (View) -> Unit = {
            onTargetClicked(it)
            balloon.dismiss()
        }
        // Turns touches on the target into a tap. onDown returns true to claim each gesture so
        // that onSingleTapUp is reached.
        val gestureDetector = GestureDetectorCompat(view.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                onGestureClick(view)
                return true
            }
        })
        // Reused for every touch and refilled from the target's global visible rect before each
        // check, so the check follows the target if it moves.
        val visibleRect = Rect()
        // Touches inside the highlighted target go to the gesture detector instead of the overlay
        balloon.overlayWindow.setTouchInterceptor(View.OnTouchListener { _, event ->
            view.getGlobalVisibleRect(visibleRect)
            val touchX = event.rawX.toInt()
            val touchY = event.rawY.toInt()
            // Returning true consumes the touch. Returning false leaves it to the overlay, where a
            // click dismisses through the overlay listener.
            return@OnTouchListener if (visibleRect.contains(touchX, touchY)) {
                gestureDetector.onTouchEvent(event)
                true
            } else false
        })
        balloon.showAlignBottom(view)
        FSWrapper.unmask(balloon.getContentView())
        // The overlay's content view may be null, so it is unmasked only when present.
        balloon.overlayWindow.contentView?.let { FSWrapper.unmask(it) }
    }

    /**
     * Uses the activity as both the Context and the LifecycleOwner.
     */
    fun showTooltip(
        activity: MainActivity,
        text: String,
        @DrawableRes iconRes: Int,
        view: View,
        preferenceName: String,
        onTargetClicked: (View) -> Unit,
    ) = showTooltipHelper(
        activity,
        activity,
        text,
        iconRes,
        view,
        preferenceName,
        onTargetClicked
    )

}
