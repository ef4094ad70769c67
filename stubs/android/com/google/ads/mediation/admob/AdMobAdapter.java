// Stand-in for Google Mobile Ads (AdMob, 19.x API): the adapter class that keys the AdMob network
// extras of an AdRequest (the "npa" flag). AdMob is not rebuilt here (see stubs/README.md).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() { }
}
