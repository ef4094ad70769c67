/*
 * Relative layout that clips its children to a rectangle with a separate radius for each corner,
 * given in start/end terms and mapped to left/right by layout direction. Radii are read once from
 * attributes in init and turned into a clip path on every dispatchDraw.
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
import android.widget.RelativeLayout;

import com.garlano.itunerlib.R;

public class RoundedCornersRelative extends RelativeLayout {

    /**
     * Corner radii in pixels; start and end are mapped to left and right in dispatchDraw.
     */
    public float mTopStartRadius, mTopEndRadius, mBottomEndRadius, mBottomStartRadius;

    public RoundedCornersRelative(final Context context) {
        super(context);
        init(context, null);
    }

    public RoundedCornersRelative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedCornersRelative(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // A software layer makes drawing use a software canvas, where clipPath with a rounded path
        // is supported.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if(attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersView);

            final int topStartRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_corner_radius, 0);
            // A positive corner_radius overrides the four per-corner attributes, e.g. 8px rounds
            // all four corners to 8px even if top_start_radius is set.
            if(topStartRadius > 0) {
                mTopStartRadius = topStartRadius;
                mTopEndRadius = topStartRadius;
                mBottomEndRadius = topStartRadius;
                mBottomStartRadius = topStartRadius;
            } else {
                mTopStartRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_top_start_radius, 0);
                mTopEndRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_top_end_radius, 0);
                mBottomEndRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_bottom_end_radius, 0);
                mBottomStartRadius = array.getDimensionPixelSize(R.styleable.RoundedCornersView_bottom_start_radius, 0);
            }

            array.recycle();
        } else {
            mTopStartRadius = 0f;
            mTopEndRadius = 0f;
            mBottomEndRadius = 0f;
            mBottomStartRadius = 0f;
        }
    }

    /**
     * Only children are clipped, since the layout's own background is drawn outside dispatchDraw.
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
        final int save = canvas.save();

        // addRoundRect takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so in right-to-left layouts the end radii go on the left, e.g. top-left
        // gets mTopEndRadius.
        float[] rtlCorners = new float[] {
                mTopEndRadius, mTopEndRadius,
                mTopStartRadius, mTopStartRadius,
                mBottomStartRadius, mBottomStartRadius,
                mBottomEndRadius, mBottomEndRadius
        };
        // In left-to-right layouts start is left, so the array follows the field order with the
        // bottom pair switched to bottom-right then bottom-left.
        float[] ltrCorners = new float[] {
                mTopStartRadius, mTopStartRadius,
                mTopEndRadius, mTopEndRadius,
                mBottomEndRadius, mBottomEndRadius,
                mBottomStartRadius, mBottomStartRadius
        };
        // Direction is read from the is_rtl resource boolean, which the resource system picks from
        // the current configuration.
        final float[] outerRadii = getResources().getBoolean(R.bool.is_rtl) ? rtlCorners : ltrCorners;

        final Path p = new Path();
        final RectF r = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        p.addRoundRect(r, outerRadii, Path.Direction.CW);

        canvas.clipPath(p, Region.Op.INTERSECT);
        canvas.clipPath(p);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(save);
    }
}
