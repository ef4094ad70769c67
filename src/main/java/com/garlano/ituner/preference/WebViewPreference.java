package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

/**
 * A page (its url attribute) that opens in a dialog with a web view; it stores nothing.
 */
public class WebViewPreference extends DialogPreference {

    private final String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebViewPreference);
        // Null when the attribute is absent.
        url = a.getString(R.styleable.WebViewPreference_url);
        a.recycle();

        // Not persistent, so nothing is ever written under its key.
        setPersistent(false);
        setDialogLayoutResource(R.layout.preference_webview_dialog);
        setPositiveButtonText(context.getString(android.R.string.ok));
        // A null text removes the negative button, leaving only OK.
        setNegativeButtonText(null);
    }

    public String getURL() {
        return url;
    }
}
