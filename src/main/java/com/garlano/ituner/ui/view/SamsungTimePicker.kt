/*
 * A TimePicker whose constructors each delegate to the next, down to the four-argument super call.
 * Any Throwable thrown while the platform handles a layout direction change is dropped.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TimePicker

/**
 * Sub-class from TimePicker to avoid crashes on Samsung devices.
 */
class SamsungTimePicker : TimePicker {
    constructor(context: Context) : this(context, null)
    /**
     * With no style given, the platform's timePickerStyle attribute is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.timePickerStyle
    )

    /**
     * A defStyleRes of 0 means no fallback style resource.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        // Because the error is caught here, it never reaches the caller.
        try {
            super.onRtlPropertiesChanged(layoutDirection)
        } catch (ignored: Throwable) {
            // do nothing
        }
    }
}
