// Stand-in for the PubMatic SDK's native-ad view listener (the SDK is not served): the callbacks
// that POBNativeAdViewHandler calls.
package com.pubmatic.sdk.nativead;

public interface POBNativeAdViewListener {
    void onNativeAdImpression();

    void onAssetClicked(int assetId);

    void onPrivacyIconClicked();

    void onClick();
}
