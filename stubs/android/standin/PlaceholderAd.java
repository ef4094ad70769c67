// Helper of the ad stand-ins in stubs/android (AdMob and Huawei ads): the plain placeholder ad they
// load and show in place of a served ad. Not part of any SDK.
package standin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAd {
    public static final int BACKGROUND = Color.rgb(0x1e, 0x5a, 0x8c);
    /** Texts of the placeholder native ad. */
    public static final String NATIVE_HEADLINE = "Placeholder ad";
    public static final String NATIVE_CALL_TO_ACTION = "Open";

    /** Icon and image of the placeholder native ad: a solid block in the ad's colour. */
    public static Drawable nativeImage() {
        return new ColorDrawable(BACKGROUND);
    }

    private PlaceholderAd() { }

    /** Ads answer on the main thread, after the call that asked for them, as the SDKs do. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The placeholder creative: a labelled block in the ad's colour. */
    public static TextView view(Context context, String label) {
        TextView view = new TextView(context);
        view.setText("Ad: " + label);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(BACKGROUND);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** A full-screen placeholder; tapping it closes it, and closing calls onClosed once. */
    public static Dialog showFullScreen(Context context, String label, Runnable onClosed) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = view(context, label + " (tap to close)");
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return dialog;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
