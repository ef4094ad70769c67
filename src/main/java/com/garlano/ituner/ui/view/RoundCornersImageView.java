/*
 * Image view that clips both its own drawing and any child drawing to a rectangle with equally
 * rounded corners. The radius comes from the corner_radius attribute and is 0 when the view is
 * built in code, which gives plain square corners.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.garlano.itunerlib.R;

public class RoundCornersImageView extends AppCompatImageView {

    /**
     * Corner radius in pixels, used for both the x and y radius of every corner.
     */
    public float mRadius;

    public RoundCornersImageView(final Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornersImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornersImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // A software layer makes drawing use a software canvas, where clipPath with a rounded path
        // is supported.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if(attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersView);

            // The dimension is rounded to whole pixels; a missing attribute gives 0.
            mRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_corner_radius, 0);

            array.recycle();
        } else {
            mRadius = 0;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Saving and restoring to this count keeps the clip from affecting drawing done after this
        // view.
        final int save = canvas.save();

        final Path p = new Path();
        // The clip uses the view's size, while dispatchDraw below uses the canvas size.
        p.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(p);

        super.onDraw(canvas);

        canvas.restoreToCount(save);
    }

    /**
     * Applies the same rounded clip to whatever the parent class draws in dispatchDraw.
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        final int save = canvas.save();

        final Path p = new Path();
        final RectF r = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        p.addRoundRect(r, mRadius, mRadius, Path.Direction.CW);

        canvas.clipPath(p, Region.Op.INTERSECT);
        canvas.clipPath(p);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(save);
    }
}
