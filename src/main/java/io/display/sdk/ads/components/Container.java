/*
 * Builds a RelativeLayout that hosts an ad's content view and a close control, and runs the close
 * control through a countdown before it can close the ad. reveal polls until the root layout is on
 * screen, optionally animates it in, then calls startOmSession, which fires the open listener.
 * CloseButtonRunnable adds closeLayout to rootLayout and starts the countdown; the CountDownTimer
 * shows each whole second left on closeButton, and when it finishes showCloseButton turns the
 * button into an active X. Clicking it calls removeReferences, which nulls the views and context;
 * reveal, onTick and showCloseButton check those fields and return early once they are null.
 */
package io.display.sdk.ads.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.display.sdk.ads.supers.HtmlAd;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This Class is responsible for draw a view container, which is used to render the {@link HtmlAd}
 *
 * The container has a close button, which can be delayed to show.
 *
 */
public class Container extends Component {
    /**
     * Holds the application context from the constructor, so the container never keeps the
     * caller's context; removeReferences sets it to null.
     */
    public Context context;

    /**
     * Meant to be posted on a view; it starts the close countdown and then puts closeLayout into
     * the root layout.
     */
    public class CloseButtonRunnable implements Runnable {
        @Override
        public void run() {
            // Runs before the rootLayout check, so the countdown still starts after
            // removeReferences; the countdown callbacks stop on their own because closeButton is
            // null by then.
            startCloseCountdown();
            if (rootLayout != null) {
                // Index 1 places the close layout directly above the child at index 0, which must
                // already exist or addView throws IndexOutOfBoundsException.
                rootLayout.addView(closeLayout, 1);
                // Drops any further pending posts of this same runnable, so the close layout is
                // added only once.
                rootLayout.removeCallbacks(closeButtonRunnable);
            }
        }
    }

    /**
     * Outer layout holding the content and close layout; set to null by removeReferences, which
     * ends reveal's retry loop.
     */
    public RelativeLayout rootLayout;
    public View contentView;

    /**
     * Whole seconds left as last shown on the button; reset to 0 once the button becomes an active
     * X.
     */
    public int countdownSeconds;
    /**
     * Second values already drawn in the current countdown, so each value updates the text and
     * animates only once even though the timer ticks every 250 ms.
     */
    public ArrayList<Integer> shownSeconds = new ArrayList<>();

    /**
     * Only one timer is live at a time: startCountdown cancels the previous one before making a
     * new one.
     */
    public CountDownTimer closeTimer;
    public CloseButtonRunnable closeButtonRunnable;
    public RelativeLayout closeLayout;
    public TextView closeButton;
    public Container.OnCloseListener closeListener;
    public Container.OnOpenListener openListener;
    public Container.OnCloseEnabledListener closeEnabledListener;

    /**
     * Container Constructor
     */
    public Container(Context context) {
        // The root layout is also built with the application context rather than the one passed
        // in.
        this.context = context.getApplicationContext();
        rootLayout = new RelativeLayout(this.context);
        // Layout direction exists only from API 17; forcing left-to-right keeps the children's
        // left and right placement from being mirrored in right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rootLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Callbacks the owner supplies: onCloseEnabled fires from showCloseButton, onOpen from
     * startOmSession and onClose from a click on the active close button.
     */
    public abstract static class OnCloseEnabledListener {
        public abstract void onCloseEnabled();
    }
    public abstract static class OnOpenListener {
        public abstract void onOpen();
    }
    public abstract static class OnCloseListener {
        public abstract void onClose();
    }

    /**
     * Displays the container if it passes the checks for visibility
     * @param delayOpen delay before checking the visibility again
     */
    public static void reveal(final Container container, final int delayOpen) {

        // After removeReferences there is nothing to show, so a pending retry ends here.
        if (container.rootLayout == null) {
            return;
        }

        // Check visibility
        Rect hitRect = new Rect();
        // getHitRect only seeds the rect; getLocalVisibleRect overwrites it and returns true when
        // any part of the layout is visible on screen.
        container.rootLayout.getHitRect(hitRect);

        if (container.rootLayout.getLocalVisibleRect(hitRect)) {
            if (container.rootLayout != null) {
                if (container.isFeatureSet("rotate")) {
                    ObjectAnimator anim;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // MRAID ads slide in from the right edge (translationX from the layout
                        // width to 0) over 800 ms; other ads turn on the Y axis from 270 to 360
                        // degrees over 1200 ms.
                        if (container.isFeatureSet("mraidAd")) {
                            anim = ObjectAnimator.ofFloat(
                                container.rootLayout,
                                "translationX",
                                container.rootLayout.getWidth(),
                                0
                            );
                            anim.setDuration(800);
                        } else {
                            anim = ObjectAnimator.ofFloat(
                                container.rootLayout,
                                "rotationY",
                                270,
                                360
                            );
                            anim.setDuration(1200);
                        }
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                // With the rotate feature the open listener fires only after the
                                // entry animation ends, not when it starts.
                                container.startOmSession();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        anim.start();
                    } else {
                        // Before API 14 ObjectAnimator is unavailable, so the layout is shown at
                        // once with no animation.
                        container.rootLayout.setVisibility(View.VISIBLE);
                        container.startOmSession();
                    }
                } else {
                    container.rootLayout.setVisibility(View.VISIBLE);
                    container.startOmSession();
                }
            }
        } else {
            (new Handler()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Repeats the whole check after delayOpen milliseconds on the looper of
                        // the thread that called reveal, until the layout is visible or rootLayout
                        // becomes null.
                        reveal(container, delayOpen);
                    }
                },
                delayOpen
            );
        }
    }

    /**
     * Contructs a gradient background settings by param.
     * used to paitn the gradient in the background of the close button.
     */
    @SuppressWarnings("ResourceType")
    public final void setGradientBackground(int[] gradient) {
        // Top-to-bottom linear gradient in an oval with a 6 px white ring at alpha 230 of 255;
        // closeButton must be non-null here, which showCloseButton checks first.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradient);
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(6, Color.WHITE);
        gd.setAlpha(230);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            closeButton.setBackground(gd);
        } else {
            closeButton.setBackgroundDrawable(gd);
        }
    }

    /**
     * Call in the close button countdown and starts the countdown if option is set or call {@link #showCloseButton()}
     * to show the close button right away.
     */
    public final void startCloseCountdown() {
        // With a closeButtonDelay option the button stays inactive until the timer's onFinish
        // calls showCloseButton; without it the button is active at once.
        if (iOptions.containsKey("closeButtonDelay")) {
            startCountdown(iOptions.get("closeButtonDelay"));
            closeTimer.start();
        } else {
            showCloseButton();
        }
    }

    /**
     * Show the close button. This method is called after the delay, or right away when no delay is set.
     */
    public final void showCloseButton() {
        // Returns when removeReferences has already run, so a timer that finishes after the ad
        // closed does nothing.
        if (closeButton == null) {
            return;
        }

        countdownSeconds = 0;
        closeButton.setText("X");
        setGradientBackground(new int[]{
            0xFF444444,
            0xFF000000
        });
        // Clears earlier click handlers on both the button and its layout, so after this only the
        // button itself closes the ad.
        closeButton.setOnClickListener(null);
        closeLayout.setOnClickListener(null);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // References are dropped before the close listener runs, so the listener sees a
                // container that is already torn down.
                removeReferences();
                if (closeListener == null) {
                    return;
                }
                closeListener.onClose();
            }
        });
        // Fires both when the countdown ends and when no delay was set.
        if (closeEnabledListener != null) {
            closeEnabledListener.onCloseEnabled();
        }
    }

    /**
     * Notifies the open listener that the container is shown, which starts the open measurement
     * session of the ad.
     */

    public final void startOmSession() {
        // Called from reveal once the layout is visible, or from the animation's end.
        if (this.openListener != null) {
            this.openListener.onOpen();
        }
    }

    public int getDpFromPx(int pixels){
        // contentView must be set, or this throws NullPointerException; when densityDpi reads 0
        // the density factor times 160 stands in for it.
        DisplayMetrics display = contentView.getResources().getDisplayMetrics();
        // Converts using the fractional density factor. With densityDpi 480 the factor is 3, so 300 px gives
        // 100.
        return (int) (pixels / ((display.densityDpi == 0 ? display.density * 160 : display.densityDpi) / 160f));
    }

    /**
     * Breaks the links from this container to its views and context; after it every method that
     * checks closeButton or rootLayout returns early.
     */
    public void removeReferences() {
        closeButton = null;
        closeLayout = null;
        // Empties the content view when it is a ViewGroup before dropping it, so its children no
        // longer hang off this container.
        if (contentView != null && contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).removeAllViews();
        }
        contentView = null;
        rootLayout = null;
        context = null;
    }
    public final void startCountdown(long seconds) {
        // Cancelling first stops an earlier timer from also ticking and calling showCloseButton.
        if (closeTimer != null) {
            closeTimer.cancel();
        }
        // CountDownTimer reads its first argument as total milliseconds and calls onTick every 250
        // ms until it runs out.
        closeTimer = new CountDownTimer(seconds, 250L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (closeButton == null) {
                    return;
                }
                // Rounds up, so 4750 ms left shows 5, 4250 ms still gives 5 and is skipped by the
                // check below, and 3999 ms gives 4.
                countdownSeconds = (int) Math.ceil((float) millisUntilFinished / 1000.0);
                if (!shownSeconds.contains(countdownSeconds)) {
                    shownSeconds.add(countdownSeconds);
                    closeButton.setText(
                        String.format(Locale.getDefault(), Integer.toString(countdownSeconds))
                    );
                    // Shrinks the button to 95% around its centre over 500 ms; the end listener
                    // then grows it back, a pulse of about one second for each new number.
                    ScaleAnimation anim = new ScaleAnimation(
                        1.0f, 0.95f,
                        1.0f, 0.95f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                    );
                    anim.setDuration(500);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ScaleAnimation anim = new ScaleAnimation(
                                0.95f, 1.0f,
                                0.95f, 1.0f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                            );
                            anim.setDuration(500);
                            // The button may have been released during the first half of the
                            // pulse, so it is checked again before the second half starts.
                            if (closeButton != null) {
                                closeButton.startAnimation(anim);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    closeButton.startAnimation(anim);
                }
            }

            @Override
            public void onFinish() {
                // A fresh list lets a later countdown show every number again.
                shownSeconds = new ArrayList<>();
                showCloseButton();
            }
        };
    }
}
