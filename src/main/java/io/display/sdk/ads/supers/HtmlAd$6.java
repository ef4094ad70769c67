/*
 * Error listener for an HTML ad's video player. It restores the same state as the completion path:
 * back navigation is turned on, the markup is shown, the close button appears if one exists, and
 * the player view is hidden. The error code, extra value and message passed in are not used.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class HtmlAd$6 extends VideoPlayer.OnErrorListener {

    public final HtmlAd ad;
    public final VideoPlayer player;

    public HtmlAd$6(HtmlAd ad, final VideoPlayer videoPlayer) {
        this.ad = ad;
        this.player = videoPlayer;
    }

    @Override
    public void onError(int what, int extra, String message) {
        // return back to enabled state
        this.ad.activity.setBackEnabled(true);

        // show markup
        this.ad.container.contentView.setVisibility(View.VISIBLE);

        // show close button
        if(ad.container.closeButtonWrapper != null) {
            ad.container.closeButtonWrapper.setVisibility(View.VISIBLE);
        }

        // hide video player
        this.player.playerView.setVisibility(View.GONE);
    }
}
