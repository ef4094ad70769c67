package com.tordato.countryradios.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that jumps directly, without smooth scrolling, when the new item
 * is more than one page away from the current one.
 */
public class StableViewPager extends ViewPager {

    public StableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Pages two or more apart are set without smooth scrolling, so the pager does not animate
        // through every page in between. A step of exactly one page still animates.
        if (Math.abs(getCurrentItem() - item) > 1) {
            // Clears a populate left pending by the pager, so the direct jump below lays out the
            // new item right away instead of waiting on it (ViewPager's public form of its
            // package-private mPopulatePending = false + setCurrentItemInternal(item, false, false)).
            super.setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }
}
