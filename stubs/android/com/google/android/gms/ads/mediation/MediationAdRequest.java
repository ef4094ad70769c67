// Stand-in for Google Mobile Ads (AdMob, 19.x API): the request details AdMob mediation hands to a
// custom event. The app's custom events read none of them; AdMob is not rebuilt here.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
