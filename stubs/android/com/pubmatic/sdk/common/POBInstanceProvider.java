// Stand-in for the PubMatic SDK's instance provider (the SDK is not served): one SDK settings
// object, with the fields under the names the app's PubmaticInitializer writes them.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class POBInstanceProvider {
    private static final SdkConfig sdkConfig = new SdkConfig();

    public static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static final class SdkConfig {
        /** application info */
        public POBApplicationInfo i;
        /** GDPR consent given */
        public Boolean j;
        /** the CMP's consent string */
        public String k;
    }
}
