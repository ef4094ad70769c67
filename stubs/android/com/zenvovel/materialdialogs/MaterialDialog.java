// Stand-in for the Material Dialogs library copy bundled in the Zenvovel SDK (not in the tree):
// a dialog with a custom view and a negative and a positive button, with the builder calls that
// DataRequestDialog makes.
package com.zenvovel.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MaterialDialog extends Dialog {
    public enum DialogAction { POSITIVE, NEGATIVE }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public final Builder builder;
    public EditText input; // ShowInputRunnable's; no input dialog here, so it stays null
    private final View customView;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        customView = builder.customViewRes == 0 ? null
                : LayoutInflater.from(builder.context).inflate(builder.customViewRes, null, false);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (customView != null) {
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(builder.context);
                scroll.addView(customView);
                root.addView(scroll);
            } else {
                root.addView(customView);
            }
        }
        LinearLayout buttons = new LinearLayout(builder.context);
        buttons.addView(button(builder.negativeText, DialogAction.NEGATIVE, builder.onNegative));
        buttons.addView(button(builder.positiveText, DialogAction.POSITIVE, builder.onPositive));
        root.addView(buttons);
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    private Button button(CharSequence text, final DialogAction action, final SingleButtonCallback callback) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (callback != null) callback.onClick(this, action);
            if (builder.autoDismiss) dismiss();
        });
        return button;
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        public final Context context;
        boolean autoDismiss = true;
        int customViewRes;
        boolean wrapInScrollView;
        CharSequence negativeText, positiveText;
        SingleButtonCallback onNegative, onPositive;
        DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder autoDismiss(boolean dismiss) { autoDismiss = dismiss; return this; }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) { dismissListener = listener; return this; }
        public Builder negativeText(int textRes) { negativeText = context.getText(textRes); return this; }
        public Builder positiveText(int textRes) { positiveText = context.getText(textRes); return this; }
        public Builder onNegative(SingleButtonCallback callback) { onNegative = callback; return this; }
        public Builder onPositive(SingleButtonCallback callback) { onPositive = callback; return this; }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
