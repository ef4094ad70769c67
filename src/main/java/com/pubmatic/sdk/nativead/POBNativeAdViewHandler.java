package com.pubmatic.sdk.nativead;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This class is responsible for handling interactions like click on {@link POBNativeAdView} and
 * will notify respective event to mediating implementation.
 */
public final class POBNativeAdViewHandler implements View.OnClickListener {

    /**
     * Represents {@link POBNativeAdView} instance for rendering the native ad response.
     */
    @Nullable
    public View adView;

    /**
     * Interface to handle native impression and click events.
     */
    @Nullable
    public POBNativeAdViewListener listener;

    /**
     * Flag to indicate whether impression is fired or not.
     */
    public boolean impressionFired = false;

    /**
     * This method will fire impression on {@link POBNativeAdView}.
     */
    public final void onAdViewAttachedToWindow() {
        // The flag is set once a listener exists, even when adView is null, so a later attach with
        // a view set will not report an impression; without a listener nothing is recorded and a
        // later attach can still fire.
        if (!impressionFired && null != listener) {
            impressionFired = true;

            if (null != adView) {
                listener.onNativeAdImpression();
            }
        }
    }

    @Override
    public final void onClick(@NonNull View view) {
        if (null != listener && adView != null) {
            Object viewTag = view.getTag();
            // The view tag selects the event: an Integer is passed on as the asset id, the String
            // "privacy_icon" reports a privacy icon click, and any other String is ignored.
            if (viewTag instanceof Integer) {
                int viewId = (Integer) view.getTag();
                listener.onAssetClicked(viewId);
            } else if (viewTag instanceof String) {
                String viewETag = (String) view.getTag();
                if (viewETag.equals("privacy_icon")) {
                    listener.onPrivacyIconClicked();
                }
            }
            else {
                // Views with no tag, or a tag that is neither Integer nor String, report a generic
                // ad click.
                listener.onClick();
            }
        }
    }
}
