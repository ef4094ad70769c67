/*
 * Callbacks a banner uses to tell its manager about load success, load failure or a click.
 */
package com.garlano.coreprovider.ads.banners;

public interface BannerListener {
    void onLoadSuccess();

    void onLoadError();

    void onAdClicked();
}
