package com.pubmatic.sdk.nativead;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POBNativeAdViewHandlerTest {

    @Test
    public void clicksGoByTheViewsTagAndTheImpressionCountsOnce() {
        List<String> calls = new ArrayList<>();
        POBNativeAdViewHandler handler = new POBNativeAdViewHandler();
        // The view and the listener are set directly on the handler's fields.
        handler.adView = new View(RuntimeEnvironment.getApplication());
        handler.listener = new POBNativeAdViewListener() {
            public void onNativeAdImpression() { calls.add("impression"); }
            public void onAssetClicked(int assetId) { calls.add("asset " + assetId); }
            public void onPrivacyIconClicked() { calls.add("privacy"); }
            public void onClick() { calls.add("ad"); }
        };
        View asset = new View(RuntimeEnvironment.getApplication());

        handler.onAdViewAttachedToWindow();
        // A second attach must not count a second impression.
        handler.onAdViewAttachedToWindow();
        // An integer tag is reported as a click on the asset with that id.
        asset.setTag(7);
        handler.onClick(asset);
        // The "privacy_icon" tag is reported as a privacy icon click.
        asset.setTag("privacy_icon");
        handler.onClick(asset);
        // A view with no tag counts as a click on the ad itself.
        asset.setTag(null);
        handler.onClick(asset);
        assertEquals(List.of("impression", "asset 7", "privacy", "ad"), calls);
    }
}
