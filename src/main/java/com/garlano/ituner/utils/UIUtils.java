/*
 * Applies the night-mode choice stored in preferences and animates views open or closed by
 * changing their layout height. applyNightMode sets the app-wide default mode and, for an
 * AppCompatActivity, applies it at once. expand and collapse both use slideAnimator, which writes
 * each animated value into the view's layout-params height. A collapsed view ends GONE with height
 * 0, which is the height expand starts from.
 */
package com.garlano.ituner.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

public class UIUtils {

    /**
     * These three strings are the values read from the night-mode preference. "yes" is the default
     * when nothing is stored.
     */
    public static final String NIGHT_MODE_YES = "yes";
    public static final String NIGHT_MODE_NO = "no";
    public static final String NIGHT_MODE_AUTO = "auto";

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Zero acts as a flag in expand meaning "measure the content". It differs from MATCH_PARENT
     * and WRAP_CONTENT, which are the negative ViewGroup constants.
     */
    public static final int MEASURED_HEIGHT = 0;

    public static void applyNightMode(Context context) {
        final String nightModePref = PreferencesHelpers.getStringSetting(context, R.string.pref_key_night_mode, NIGHT_MODE_YES);
        // Any other stored string matches no case and leaves the default mode unchanged.
        switch (nightModePref) {
            case NIGHT_MODE_YES:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case NIGHT_MODE_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case NIGHT_MODE_AUTO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                break;
        }

        // An AppCompatActivity gets the new mode right away. For other contexts, only the default
        // is changed.
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getDelegate().applyDayNight();
        }
    }

    public static void collapse(final View view) {
        // A view that is already GONE is skipped, so it is not animated again.
        if (view.getVisibility() == View.GONE) return;
        // The animation runs from the current pixel height to zero, for example 120 px shrinking
        // frame by frame to 0.
        ValueAnimator collapse = slideAnimator(view, view.getHeight(), 0);
        collapse.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only at the end, so the shrinking stays visible. Its height
                // parameter is left at 0.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        collapse.start();
    }

    public static void expand(final View view, int height) {
        // A view that is already VISIBLE is skipped.
        if (view.getVisibility() == View.VISIBLE) return;

        // The view is made visible before the animation starts so that its growing frames are
        // drawn.
        view.setVisibility(View.VISIBLE);
        ValueAnimator slideAnimator = null;
        switch (height) {
            case WRAP_CONTENT: {
                slideAnimator = slideAnimator(view, 0, WRAP_CONTENT);
                break;
            }
            case MATCH_PARENT: {
                slideAnimator = slideAnimator(view, 0, MATCH_PARENT);
                break;
            }
            case MEASURED_HEIGHT: {
                // UNSPECIFIED in both directions lets the view report its natural content height
                // with no limit from the parent.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                slideAnimator = slideAnimator(view, 0, view.getMeasuredHeight());
                break;
            }
            // Any other value, including a plain pixel height, is treated the same as
            // WRAP_CONTENT.
            default: {
                slideAnimator = slideAnimator(view, 0, WRAP_CONTENT);
                break;
            }
        }

        if (slideAnimator != null) {
            slideAnimator.start();
        }
    }

    public static ValueAnimator slideAnimator(final View view, int start, int end) {
        // ofInt interpolates whole numbers from start to end. Each update becomes the view's
        // height.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The parameters are set again so the view is laid out with the new height on that
                // frame.
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
