package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of include_clock_mode (as the build generates it for a layout whose root has the
 * id): the clock.
 */
public final class IncludeClockModeBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;
    @NonNull
    public final TextView realClock;

    private IncludeClockModeBinding(@NonNull TextView rootView, @NonNull TextView realClock) {
        this.rootView = rootView;
        this.realClock = realClock;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeClockModeBinding bind(@NonNull View rootView) {
        // An explicit null check is made here because there is no lookup that would fail first.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root itself is the clock, so getRoot() and realClock return the same view.
        TextView realClock = (TextView) rootView;
        return new IncludeClockModeBinding(realClock, realClock);
    }
}
