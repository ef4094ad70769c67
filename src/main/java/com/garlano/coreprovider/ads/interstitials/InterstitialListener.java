/*
 * Callbacks through which an interstitial reports load results, clicks and dismissal.
 */
package com.garlano.coreprovider.ads.interstitials;

public interface InterstitialListener {

    void onLoadSuccess();

    void onLoadError();

    void onAdClicked();

    void onDismiss();
}
