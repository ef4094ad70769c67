package com.tordato.picasso.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Rounds the picture's corners to the given radius (pixels). */
class RoundedRectTransformation(private val radius: Float) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // CLAMP repeats the edge pixels outside the source; the rounded rectangle covers
            // exactly the bitmap.
            shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        Canvas(output).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
        // Picasso's Transformation contract asks for the source to be recycled when a new bitmap
        // is returned.
        source.recycle()
        return output
    }

    /**
     * The radius is part of the key, so cached pictures with different radii are kept apart.
     */
    override fun key() = "rounded_rect($radius)"
}
