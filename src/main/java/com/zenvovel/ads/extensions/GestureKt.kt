package com.zenvovel.ads.extensions

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * An extension method on [View] to set on single tap listener.
 * @param listener Gesture listener taking view the listener was set on as argument and returning
 * whether the event consumed.
 */
@SuppressLint("ClickableViewAccessibility")
internal fun View.setOnSingleTapListener(listener: ((view: View) -> Boolean)) {
    val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Fires only once a double tap is ruled out, so it comes slightly after the tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return listener.invoke(this@setOnSingleTapListener)
        }
    }
    val gestureDetector = GestureDetector(context, gestureListener)
    // Every touch is consumed, so the view's own click and long-click handling never fires.
    setOnTouchListener { _, event ->
        gestureDetector.onTouchEvent(event)
        true
    }
}
