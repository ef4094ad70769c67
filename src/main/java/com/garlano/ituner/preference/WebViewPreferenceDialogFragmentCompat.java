/*
 * Shows a dialog that loads the preference's URL in a WebView and hides a progress bar once the
 * page has finished loading. Closing the dialog stores nothing.
 */
package com.garlano.ituner.preference;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class WebViewPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    /**
     * Assigned in onBindDialogView; the client checks for null because it may fire before that.
     */
    public ProgressBar mProgressBar;

    public static WebViewPreferenceDialogFragmentCompat newInstance (String key) {
        final WebViewPreferenceDialogFragmentCompat fragment = new WebViewPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle();
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Both views are looked up by id in the dialog layout, so that layout must contain
        // progress_bar and webview.
        mProgressBar = view.findViewById(R.id.progress_bar);

        final WebViewPreference preference = (WebViewPreference) getPreference();
        WebView webView = view.findViewById(R.id.webview);
        webView.setWebViewClient(mWebViewClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before loadUrl so that it applies to the first page.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(preference.getURL());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    /**
     * Created with the fragment and attached in onBindDialogView.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only hides the bar; it is never shown again, so a second page load shows no
            // progress.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
        }
    };
}
