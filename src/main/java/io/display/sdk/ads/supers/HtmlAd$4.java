/*
 * Start listener for an HTML ad's video player: when playback starts, it turns off the hosting
 * activity's back navigation.
 */
package io.display.sdk.ads.supers;

import io.display.sdk.ads.components.VideoPlayer;

public class HtmlAd$4 extends VideoPlayer.OnStartListener {

    public final HtmlAd ad;

    public HtmlAd$4(HtmlAd ad) {
        this.ad = ad;
    }

    @Override
    public void onStart() {
        this.ad.activity.setBackEnabled(false);
    }

}
