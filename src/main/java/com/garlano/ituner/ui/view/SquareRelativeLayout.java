/*
 * Relative layout with rounded corners whose size along one axis is derived from the other axis
 * times a ratio, with width-driven height as the default. The parent's rounded-corner init and
 * this class's own init both run, since private methods are not overridden. onMeasure passes an
 * EXACTLY spec for the derived axis to the normal RelativeLayout measuring.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlano.itunerlib.R;

public class SquareRelativeLayout extends RoundedCornersRelative {

    /**
     * Values of the dimension_to_use attribute: the chosen axis is the one taken from the parent,
     * and the other is derived from it.
     */
    public static final int DIMENSION_WIDTH = 0;
    public static final int DIMENSION_HEIGHT = 1;

    public static final float DEFAULT_RATIO = 1.0f;

    public int  mDimensionToUse = DIMENSION_WIDTH;
    /**
     * Derived size divided by given size, e.g. 0.5 makes the derived axis half as long.
     */
    public float mRatio = DEFAULT_RATIO;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareView);

        mDimensionToUse = array.getInt(R.styleable.SquareView_dimension_to_use, DIMENSION_WIDTH);
        mRatio = array.getFloat(R.styleable.SquareView_dimension_ratio, DEFAULT_RATIO);

        array.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs MarginLayoutParams from the parent; other layout params throw ClassCastException.
        MarginLayoutParams mlp = ((MarginLayoutParams) getLayoutParams());

        // With DIMENSION_HEIGHT the height is taken as given and the width is computed from it.
        if (mDimensionToUse == DIMENSION_HEIGHT) {
            final int autoDimension = MeasureSpec.getSize(heightMeasureSpec);

            final int autoMargin = mlp.topMargin + mlp.bottomMargin;

            // Margins are only taken off for ratios below 1, e.g. height 400, margins 20, ratio
            // 0.5: 1/0.5-1 = 1, so (400-20*1)*0.5 = 190; for ratio 2 the factor is 0 and the
            // result is 800.
            final int newDimension = (int) ((autoDimension - autoMargin * Math.max(0, (1/mRatio) - 1)) * mRatio);

            super.onMeasure(MeasureSpec.makeMeasureSpec(newDimension, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else { // DIMENSION_WIDTH
            final int autoDimension = MeasureSpec.getSize(widthMeasureSpec);

            final int autoMargin = mlp.leftMargin + mlp.rightMargin;

            // Same formula on width and the horizontal margins, e.g. width 300 and ratio 1 give
            // height 300.
            final int newDimension = (int) ((autoDimension - autoMargin * Math.max(0, (1/mRatio) - 1)) * mRatio);

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(newDimension, MeasureSpec.EXACTLY));
        } 
    }

    /**
     * Only affects the next measure pass; this method does not request a new layout.
     */
    public void setDimensionToUse(int dimensionToUse) {
        mDimensionToUse = dimensionToUse;
    }

    /**
     * Only affects the next measure pass; this method does not request a new layout.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }
}
