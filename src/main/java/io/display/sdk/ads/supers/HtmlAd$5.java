/*
 * Completion listener for an HTML ad's video player. When the video ends, it turns back navigation
 * on again, which undoes the start listener. It also shows the ad markup and the close button, if
 * the container built one, and hides the player view so the HTML content takes its place.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class HtmlAd$5 extends VideoPlayer.OnCompletionListener {
    public final HtmlAd ad;
    public final VideoPlayer player;

    public HtmlAd$5(HtmlAd ad, final VideoPlayer videoPlayer) {
        this.ad = ad;
        this.player = videoPlayer;
    }

    @Override
    public void onComplete() {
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
