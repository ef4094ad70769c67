/*
 * Runnable that checks whether the owning interstitial's web view is drawn all black. It reports
 * one of four metric names, which combine the blank or non-blank result with whether fallback was
 * triggered.
 */
package io.display.sdk.ads;

public class BlankScreenCheckTask implements Runnable {
    public final HtmlInterstitial owner;
    public final int sampleCount;
    public BlankScreenCheckTask(HtmlInterstitial htmlInterstitial, int sampleCount) {
        super();
        this.owner = htmlInterstitial;
        this.sampleCount = sampleCount;
    }

    @Override
    public void run() {
        String kpi;
        if(this.owner.isBlankView(this.owner.webView, this.sampleCount)) {
            kpi = this.owner.fallbackTriggered ? "fallbackAndBlankScreen" : "blankScreen";
        } else {
            kpi = this.owner.fallbackTriggered ? "fallbackAndNonBlankScreen" : "nonBlankScreen";
        }
        owner.callMetricTracking(kpi);
    }
}
