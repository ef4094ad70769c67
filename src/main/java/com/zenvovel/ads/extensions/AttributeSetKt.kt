package com.zenvovel.ads.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

/**
 * An extension method on [AttributeSet] that obtains typed array using [AttributeSet] if
 *  available. Returns `null` otherwise.
 * @param context An app context.
 * @param attrs Attributes.
 * @return Typed array.
 */
@SuppressLint("Recycle")
internal fun AttributeSet?.obtainTypedArray(
    context: Context,
    attrs: IntArray,
): TypedArray? {
    // Null attributes yield null rather than a styled array; callers must recycle a non-null
    // result themselves.
    return if (this != null) {
        context.obtainStyledAttributes(this, attrs)
    } else {
        null
    }
}
