package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.tr.R;

/**
 * View binding of dialog_request_alarm_permissions (as the build generates it): the button that
 * asks for the permissions.
 */
public final class DialogRequestAlarmPermissionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button alarmCta;

    private DialogRequestAlarmPermissionsBinding(@NonNull LinearLayout rootView, @NonNull Button alarmCta) {
        this.rootView = rootView;
        this.alarmCta = alarmCta;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * There is no inflate here; the caller already has the dialog's view.
     */
    @NonNull
    public static DialogRequestAlarmPermissionsBinding bind(@NonNull View rootView) {
        Button alarmCta = rootView.findViewById(R.id.alarm_cta);
        if (alarmCta == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.alarm_cta));
        }
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new DialogRequestAlarmPermissionsBinding((LinearLayout) rootView, alarmCta);
    }
}
