/*
 * Skip listener for an HTML ad's video player. Like the completion and error listeners, it turns
 * back navigation on again, shows the markup and the close button if one exists, and hides the
 * player view. It also stops the player first, since a skip happens while the video is still
 * playing.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.ads.components.VideoPlayer;

public class HtmlAd$7 extends VideoPlayer.OnSkipListener {

    public final HtmlAd ad;
    public final VideoPlayer player;

    public HtmlAd$7(HtmlAd ad, final VideoPlayer videoPlayer) {
        this.ad = ad;
        this.player = videoPlayer;
    }

    @Override
    public void onSkip() {
        // return back to enabled state
        ad.activity.setBackEnabled(true);

        // show markup
        ad.container.contentView.setVisibility(View.VISIBLE);

        // show close button
        if(ad.container.closeButtonWrapper != null) {
            ad.container.closeButtonWrapper.setVisibility(View.VISIBLE);
        }

        // Stopped before the view is hidden, so that playback does not continue behind the
        // now-gone player view.
        player.stop();

        // hide video player
        this.player.playerView.setVisibility(View.GONE);
    }
}
