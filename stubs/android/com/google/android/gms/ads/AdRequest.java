// Stand-in for Google Mobile Ads (AdMob, 19.x API): an ad request with keywords, test devices and
// network extras. Only the members the app calls; AdMob is not rebuilt here (see stubs/README.md).
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Test devices are kept here but never read; AdMob serves test ads to them.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    final Set<String> keywords;
    final Bundle networkExtras;

    AdRequest(Builder builder) {
        keywords = builder.keywords;
        networkExtras = builder.networkExtras;
    }

    /** True when the AdMob extras ask for non-personalised ads ("npa" = "1"). */
    boolean isNonPersonalized() {
        Bundle admob = networkExtras.getBundle("com.google.ads.mediation.admob.AdMobAdapter");
        return admob != null && "1".equals(admob.getString("npa"));
    }

    public static final class Builder {
        final Set<String> keywords = new LinkedHashSet<>();
        final Set<String> testDevices = new LinkedHashSet<>();
        final Bundle networkExtras = new Bundle();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
